// Stand-in for reCAPTCHA Enterprise RecaptchaAction (SDK not served).
package com.google.android.recaptcha

class RecaptchaAction private constructor(val action: String) {
    override fun toString() = action

    companion object {
        @JvmField val LOGIN = RecaptchaAction("login")
        @JvmField val SIGNUP = RecaptchaAction("signup")
        @JvmStatic fun custom(action: String) = RecaptchaAction(action)
    }
}
