package com.dravozo.app

/**
 * Account model for FaceStyle: derives the account state from the current session
 * and builds the texts shown for it.
 */
object Account {

    /** Name of the bundled Firebase config asset. */
    const val CONFIG_ASSET = "google-services.json"

    /** What the account screen shows for the current user. */
    enum class State {
        /** No usable google-services.json is bundled. */
        NOT_CONFIGURED,
        /** Configured, but nobody is signed in here. */
        SIGNED_OUT,
        /** Signed in, but the email isn't verified yet — they must click the link. */
        UNVERIFIED,
        /** Signed in AND verified — the app is unlocked. */
        SIGNED_IN,
    }

    /** A signed-in session's identity. */
    data class Session(val email: String, val emailVerified: Boolean)

    /** Derive the home-screen state from config presence + the current session. */
    fun state(configPresent: Boolean, signedInEmail: String?, emailVerified: Boolean): State = when {
        /**
         * Order matters: a missing config wins over any session, so a leftover signed-in email
         * still gives NOT_CONFIGURED.
         */
        !configPresent -> State.NOT_CONFIGURED
        /**
         * A null or blank email counts as signed out even when emailVerified is true.
         */
        signedInEmail.isNullOrBlank() -> State.SIGNED_OUT
        /**
         * Reached only with a non-blank email, so UNVERIFIED and SIGNED_IN always have an email
         * here.
         */
        !emailVerified -> State.UNVERIFIED
        else -> State.SIGNED_IN
    }

    /** Whether the app must stay gated until the user signs in + verifies. */
    fun gateBlocks(s: State) = s == State.SIGNED_OUT || s == State.UNVERIFIED

    /** One readable status line for the account home screen. */
    fun stateLine(s: State, email: String?): String = when (s) {
        State.NOT_CONFIGURED -> "Account setup is not finished on this build. " +
                "Sign-in will be switched on in a small update — until then the app " +
                "works with your own Replicate token, exactly as before."
        State.SIGNED_OUT -> "You are not signed in. Sign in with Google or your email."
        // A null email falls back to "your account" rather than printing "null".
        State.UNVERIFIED -> "Signed in as ${email ?: "your account"}, but the email is not " +
                "verified yet. Open the verification email and tap its link, then come back here."
        State.SIGNED_IN -> "Signed in as ${email ?: "your account"} ✓ Email verified."
    }

    /** Why sign-in can't start yet — null when it can. */
    fun signInBlockedReason(s: State): String? = when {
        // Only NOT_CONFIGURED blocks sign-in; SIGNED_OUT and UNVERIFIED return null, although
        // gateBlocks is true for them.
        s == State.NOT_CONFIGURED -> "Account setup is not finished on this build."
        else -> null
    }
}
