// Stand-in for AndroidX ActivityResultContracts: the two contracts the app registers.
package androidx.activity.result.contract;

public final class ActivityResultContracts {
    public static class StartActivityForResult { }

    public static class RequestMultiplePermissions { }
}
