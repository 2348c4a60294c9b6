// Stand-in for Firebase Auth (a sign-in service that can't be had here): nobody is ever signed in.
package com.google.firebase.auth

class FirebaseAuth private constructor() {

    /** Always null: this stand-in signs nobody in. */
    val currentUser: FirebaseUser? get() = null

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
