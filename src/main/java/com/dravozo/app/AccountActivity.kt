package com.dravozo.app

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** The account state, and sign-in (which says why it can't start while it can't). */
class AccountActivity : AppCompatActivity() {

    private lateinit var tvAccountState: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        tvAccountState = findViewById(R.id.tvAccountState)
        val tvSignInNote = findViewById<TextView>(R.id.tvSignInNote)
        findViewById<Button>(R.id.btnSignIn).setOnClickListener {
            // No sign-in flow ships with this build; the button reports why sign-in can't start.
            val reason = Account.signInBlockedReason(AuthService.state()) ?: return@setOnClickListener
            tvSignInNote.text = reason
            tvSignInNote.visibility = View.VISIBLE
        }
        ThemeApply.apply(this)
        Chrome.attach(this, Chrome.TAB_NONE)
    }

    override fun onResume() {
        super.onResume()
        tvAccountState.text = Account.stateLine(AuthService.state(), AuthService.session()?.email)
    }
}
