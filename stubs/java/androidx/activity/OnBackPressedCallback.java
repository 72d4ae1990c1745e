// Stand-in for androidx.activity OnBackPressedCallback.
package androidx.activity;

public abstract class OnBackPressedCallback {
    /**
     * A public field here; AndroidX keeps this state private behind isEnabled and setEnabled.
     */
    public boolean enabled;

    public OnBackPressedCallback(boolean enabled) { this.enabled = enabled; }

    public abstract void handleOnBackPressed();
}
