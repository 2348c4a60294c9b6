// Placeholder until the real screen joins the build; deleted then.
package com.dravozo.app

class AllSectionsActivity : androidx.appcompat.app.AppCompatActivity()
