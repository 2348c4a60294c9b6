// Placeholder until the real screen joins the build; deleted then.
package com.dravozo.app

class ResultActivity : androidx.appcompat.app.AppCompatActivity()
