// Stand-in for an unnamed library type (only the type of WebCommandHandler.pendingRequest; no members used).
package I1;

public class f_2 {
}
