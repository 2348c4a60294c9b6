package com.dravozo.app

import android.app.Application

/**
 * Application entry point. Initialises auth without ever letting a failure
 * crash the app.
 */
class FaceStyleApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Best-effort init; absorb Error too so a failure can never crash the app.
        try {
            // Auth setup must not stop the app starting, so any Throwable is swallowed silently.
            AuthService.ensureInit(this)
        } catch (_: Throwable) {
        }
    }
}
