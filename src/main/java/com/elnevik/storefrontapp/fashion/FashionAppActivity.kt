/*
 * Hosts the navigation graph for the whole app. onCreate lays out the screen, ties the bottom tabs
 * to the NavController, posts a task on the toolbar and asks the shared view model to load the
 * store. onToolbarReady makes the toolbar the action bar, titled by the current destination, and
 * treats every tab as a top-level screen.
 */
package com.elnevik.storefrontapp.fashion

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.google.android.material.bottomnavigation.BottomNavigationView
import base.SharedViewModel
import com.makane.superchickenjo.R
import tasks.TaskRunnable
import org.koin.androidx.viewmodel.ext.android.getViewModel

/** The app's one activity: the toolbar, the navigation graph's screens and the bottom tabs. */
class FashionAppActivity : AppCompatActivity() {

    /**
     * Looked up anew from the NavHostFragment on each access, so it works only after
     * setContentView has put navHost in place; any earlier access fails on the cast.
     */
    val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fashion_app)
        // NavigationUI matches each menu item id to a destination id in the graph, so the ids in
        // the menu and the graph must agree.
        NavigationUI.setupWithNavController(findViewById<BottomNavigationView>(R.id.bottomNav), navController)
        // post queues the task until the toolbar is attached, and it runs after onCreate returns.
        findViewById<Toolbar>(R.id.toolbar).let { it.post(TaskRunnable(it, this, 5)) }
        getViewModel<SharedViewModel>().loadStore()
    }

    /**
     * Falls back to the default behaviour when the graph has nothing to go up to.
     */
    override fun onSupportNavigateUp() = navController.navigateUp() || super.onSupportNavigateUp()

    fun showProgress(show: Boolean) {
        findViewById<View>(R.id.progress).isVisible = show
    }

    companion object {
        /** Makes [toolbar] the action bar, titled by the current screen, with up on all but the tabs. */
        fun onToolbarReady(toolbar: Toolbar, activity: FashionAppActivity) {
            // setSupportActionBar must come first, because the NavigationUI call below drives the
            // action bar it installs.
            activity.setSupportActionBar(toolbar)
            val tabs = activity.findViewById<BottomNavigationView>(R.id.bottomNav).menu
            // Each tab's item id becomes a top-level destination: with three tabs the builder gets
            // three ids, those screens show no up arrow, and every other screen does.
            NavigationUI.setupActionBarWithNavController(
                activity, activity.navController,
                AppBarConfiguration.Builder(*(0 until tabs.size()).map { tabs.getItem(it).itemId }.toIntArray()).build()
            )
        }
    }
}
