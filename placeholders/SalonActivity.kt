// Placeholder until the real screen joins the build; deleted then.
package com.dravozo.app

class SalonActivity : androidx.appcompat.app.AppCompatActivity()
