// Placeholder until the real screen joins the build; deleted then.
package com.dravozo.app

class AboutActivity : androidx.appcompat.app.AppCompatActivity()
