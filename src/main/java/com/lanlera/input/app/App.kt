/*
 * Initialises app-wide state once when the process starts: it publishes itself in current, plants
 * Timber's debug tree, opens the private preferences, fetches the WindowManager, and initialises
 * Realm before taking the default instance.
 */
package com.lanlera.input.app

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.view.WindowManager
import io.reactivex.disposables.CompositeDisposable
import io.realm.Realm
import timber.log.Timber

/**
 * Sets up what the app's singletons read: current, the "pet_input" preferences, the default Realm
 * and Timber. Java reads current and sp as fields.
 */
class App : Application() {
    lateinit var sp: SharedPreferences
    lateinit var realm: Realm
    lateinit var windowManager: WindowManager
    val bin: CompositeDisposable = CompositeDisposable()

    override fun onCreate() {
        super.onCreate()
        // Set first, so code reached from the rest of onCreate can already read current.
        current = this
        Timber.plant(Timber.DebugTree())
        sp = getSharedPreferences("pet_input", Context.MODE_PRIVATE)
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // getDefaultInstance needs Realm.init to have run first.
        Realm.init(this)
        // A Realm instance is bound to the thread that opened it, here the main thread where
        // onCreate runs.
        realm = Realm.getDefaultInstance()
    }

    companion object {
        @JvmStatic
        lateinit var current: App
    }
}
