// Stand-in for Firebase Auth's user type: only the members the app reads.
package com.google.firebase.auth

abstract class FirebaseUser {
    abstract val email: String?
    abstract val isEmailVerified: Boolean
}
