// Stand-in for androidx.profileinstaller ProfileInstaller.DiagnosticsCallback (b = onResultReceived).
package c2;

public interface b_2 {
    void b(int code, Object data);
}
