package com.dravozo.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

/** Home screen: the account state line and a door to each section. */
class MainActivity : AppCompatActivity() {

    private lateinit var tvAccountState: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tvAccountState = findViewById(R.id.tvAccountState)
        tvAccountState.setOnClickListener { startActivity(Intent(this, AccountActivity::class.java)) }
        fillDoors(this, findViewById(R.id.doorGrid)) { door ->
            // While the account gate holds, every door leads to the account screen instead.
            if (Account.gateBlocks(AuthService.state())) startActivity(Intent(this, AccountActivity::class.java))
            else Chrome.navigate(this, door.target, door.genderExtra)
        }
        ThemeApply.apply(this)
        Chrome.attach(this, Chrome.TAB_HOME)
    }

    override fun onResume() {
        super.onResume()
        tvAccountState.text = Account.stateLine(AuthService.state(), AuthService.session()?.email)
    }

    companion object {
        /** One tile per Chrome quick door (icon over label) in [grid]; a tap calls [onTap]. */
        internal fun fillDoors(activity: Activity, grid: GridLayout, onTap: (Chrome.Door) -> Unit) {
            val dp = activity.resources.displayMetrics.density
            for (d in Chrome.QUICK_DOORS) {
                val tile = LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER
                    setBackgroundResource(R.drawable.bg_card)
                    setPadding(0, (14 * dp).toInt(), 0, (14 * dp).toInt())
                    layoutParams = GridLayout.LayoutParams(
                        GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f)
                    ).apply { width = 0; setMargins((6 * dp).toInt(), (6 * dp).toInt(), (6 * dp).toInt(), (6 * dp).toInt()) }
                    setOnClickListener { onTap(d) }
                }
                tile.addView(ImageView(activity).apply {
                    setImageResource(d.iconRes)
                    layoutParams = LinearLayout.LayoutParams((48 * dp).toInt(), (48 * dp).toInt())
                })
                tile.addView(TextView(activity).apply {
                    text = d.label
                    textSize = 14f
                    gravity = Gravity.CENTER
                    setTextColor(ContextCompat.getColor(activity, R.color.ink))
                    setPadding(0, (6 * dp).toInt(), 0, 0)
                })
                grid.addView(tile)
            }
        }
    }
}
