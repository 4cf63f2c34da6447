package com.elnevik.storefrontapp

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class StorefrontApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // A process starts Koin once; an Application created again in the same process (as tests
        // do) replaces the graph of the one before.
        stopKoin()
        startKoin {
            androidContext(this@StorefrontApp)
            modules(appModules)
        }
    }
}
