package com.dravozo.app

import com.google.firebase.auth.FirebaseUser

/** Maps a Firebase user to the app's plain [Account.Session]. */
fun FirebaseUser.toSession(): Account.Session = Account.Session(email = email.orEmpty(), verified = isEmailVerified)
