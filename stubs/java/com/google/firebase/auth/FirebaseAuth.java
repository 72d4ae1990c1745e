// Stand-in for Firebase Auth FirebaseAuth with its obfuscated fields (library not served).
package com.google.firebase.auth;

import app.auth.firebase.RequestHandler;
import appcore.AppInstance;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    public final AppInstance a;
    public final Api e = new Api();
    public String k;
    public RequestHandler l;

    public FirebaseAuth(AppInstance app) { a = app; }

    public RequestHandler i() { return l; }

    public static class Api {
        public Object recaptchaConfig;
        public final List<Object> requests = new ArrayList<>();

        public Task<Object> execute(Object request) {
            requests.add(request);
            TaskCompletionSource<Object> t = new TaskCompletionSource<>();
            if (recaptchaConfig != null) t.setResult(recaptchaConfig); else t.setException(new IllegalStateException("No reCAPTCHA config"));
            return t.getTask();
        }
    }
}
