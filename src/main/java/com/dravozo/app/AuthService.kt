package com.dravozo.app

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import java.io.IOException

/** Maps a Firebase user to the app's plain [Account.Session]. */
fun FirebaseUser.toSession(): Account.Session = Account.Session(email = email.orEmpty(), emailVerified = isEmailVerified)

/** Account sign-in: reads the bundled Firebase config once and reports the [Account.State]. */
object AuthService {

    /** The bundled config, or null when none ships or it doesn't parse. */
    @Volatile
    var config: FirebaseConfig? = null
        private set

    @Volatile
    private var initDone = false

    fun ensureInit(app: Context) {
        if (initDone) return
        config = try {
            app.assets.open(Account.CONFIG_ASSET).bufferedReader().use { FirebaseConfig.parse(it.readText()) }
        } catch (_: IOException) {
            null
        }
        initDone = true
    }

    val configured: Boolean get() = config?.configured == true

    /** The signed-in session; always null while no config is present. */
    fun session(): Account.Session? =
        if (configured) FirebaseAuth.getInstance().currentUser?.toSession() else null

    fun state(): Account.State {
        val s = session()
        return Account.state(configured, s?.email, s?.emailVerified == true)
    }
}
