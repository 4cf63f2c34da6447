/*
 * Starts the fashion activity and checks the first screen: the store name loaded from the server,
 * the home destination, the application class and the action bar title. It then taps the basket
 * and profile entries and waits for navigation to reach each one.
 */
package com.elnevik.storefrontapp

import android.view.View
import android.widget.TextView
import com.elnevik.storefrontapp.fashion.FashionAppActivity
import com.makane.superchickenjo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import testing.StandInTest

class AppStartTest : StandInTest() {
    @Test
    fun startOpensHomeWithTheStoreName() {
        val activity = Robolectric.buildActivity(FashionAppActivity::class.java).setup().get()
        // The store name arrives asynchronously, so the test waits for non-empty text before
        // comparing.
        waitUntil { activity.findViewById<TextView>(R.id.storeName).text.isNotEmpty() }
        assertEquals("Elnevik Fashion", activity.findViewById<TextView>(R.id.storeName).text.toString())
        assertEquals(R.id.fashionHomeFragment, activity.navController.currentDestination?.id)
        assertTrue(activity.application is StorefrontApp)
        // The toolbar set-up is posted; once it ran, the toolbar is the action bar, titled by the screen.
        assertEquals("Home", activity.supportActionBar!!.title.toString())
        // The bottom entries carry the same ids as their destinations, so clicking the view with a
        // destination's id navigates there.
        activity.findViewById<View>(R.id.fashionBasketFragment).performClick()
        waitUntil { activity.navController.currentDestination?.id == R.id.fashionBasketFragment }
        activity.findViewById<View>(R.id.userProfileFragment).performClick()
        waitUntil { activity.navController.currentDestination?.id == R.id.userProfileFragment }
    }
}
