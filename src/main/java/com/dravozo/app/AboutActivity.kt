package com.dravozo.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** What the app is, plainly. */
class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        ThemeApply.apply(this)
        Chrome.attach(this, Chrome.TAB_NONE)
    }
}
