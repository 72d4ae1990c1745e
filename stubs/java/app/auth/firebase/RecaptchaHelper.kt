// Stand-in name for Firebase Auth's reCAPTCHA Enterprise helper: MultiStageWorker's RecaptchaHelper is RequestHandler's type 8.
package app.auth.firebase

typealias RecaptchaHelper = RequestHandler
