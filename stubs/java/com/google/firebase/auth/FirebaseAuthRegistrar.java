// Stand-in for Firebase Auth's FirebaseAuthRegistrar component lambda (library not served).
package com.google.firebase.auth;

import app.auth.firebase.StateHolder;
import appcore.AppInstance;
import components.ComponentKey;

public class FirebaseAuthRegistrar {
    public static Object _lambda$getComponents$0(ComponentKey bg, ComponentKey lite, ComponentKey blocking, ComponentKey scheduled, ComponentKey ui, StateHolder container) {
        // Each executor is looked up and then dropped, and only the app instance reaches
        // FirebaseAuth, while the library passes the executors into its constructor.
        for (ComponentKey key : new ComponentKey[] {bg, lite, blocking, scheduled, ui}) container.get(key);
        return new FirebaseAuth((AppInstance) container.get(AppInstance.class));
    }
}
