// Placeholder until the real screen joins the build; deleted then.
package com.dravozo.app

class MainActivity : androidx.appcompat.app.AppCompatActivity()
