package com.dravozo.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Every section door (Chrome's quick doors) in one grid. */
class AllSectionsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_sections)
        MainActivity.fillDoors(this, findViewById(R.id.doorGrid)) { door ->
            Chrome.navigate(this, door.target, door.genderExtra)
        }
        ThemeApply.apply(this)
        Chrome.attach(this, Chrome.TAB_NONE)
    }
}
