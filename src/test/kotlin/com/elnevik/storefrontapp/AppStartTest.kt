package com.elnevik.storefrontapp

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
        waitUntil { activity.findViewById<TextView>(R.id.storeName).text.isNotEmpty() }
        assertEquals("Elnevik Fashion", activity.findViewById<TextView>(R.id.storeName).text.toString())
        assertEquals(R.id.fashionHomeFragment, activity.navController.currentDestination?.id)
        assertTrue(activity.application is StorefrontApp)
    }
}
