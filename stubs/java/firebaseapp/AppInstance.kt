// Stand-in for FirebaseApp under the name CallbackAdapter uses, joined with appcore.AppInstance (library not served).
package firebaseapp

typealias AppInstance = appcore.AppInstance
