/*
 * Opens AccountActivity in its NOT_CONFIGURED state and checks the state line, then checks that
 * tapping sign-in reveals a note giving the blocked reason. The expected strings come from
 * Account's own helpers, so a wording change does not break the test.
 */
package com.dravozo.app

import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountActivityTest {

    @Test
    fun showsStateAndSignInShowsWhyItIsBlocked() {
        val a = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        assertEquals(Account.stateLine(Account.State.NOT_CONFIGURED, null),
            a.findViewById<TextView>(R.id.tvAccountState).text.toString())
        // The note stays hidden until the button is tapped.
        val note = a.findViewById<TextView>(R.id.tvSignInNote)
        assertEquals(View.GONE, note.visibility)
        a.findViewById<Button>(R.id.btnSignIn).performClick()
        assertEquals(View.VISIBLE, note.visibility)
        assertEquals(Account.signInBlockedReason(Account.State.NOT_CONFIGURED), note.text.toString())
    }
}
