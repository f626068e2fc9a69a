/*
 * Runs once per process, in a fixed order: logging, then the default Realm configuration, then the
 * device registry, and last the Bluetooth state receiver, so each step can rely on the ones before
 * it. The companion keeps the application object for code that has no Context at hand.
 */
package com.valsavio.remote

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.valsavio.remote.bluetooth.DeviceRegistry
import com.valsavio.remote.bluetooth.gatt.GattManager
import com.valsavio.remote.db.Migration
import com.valsavio.remote.db.Module
import io.realm.Realm
import io.realm.RealmConfiguration
import timber.log.Timber

/**
 * Sets up logging and the database, loads the known lights and hands Bluetooth on/off to GattManager.
 */
class App : Application() {

    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A state change that lacks the extra arrives as BluetoothAdapter.ERROR rather than as
            // zero.
            GattManager.notifyStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR))
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        Timber.plant(Timber.DebugTree())

        Realm.init(this)
        Realm.setDefaultConfiguration(RealmConfiguration.Builder()
                .modules(Module())
                .schemaVersion(SCHEMA_VERSION)
                .migration(Migration())
                .build())

        DeviceRegistry.init()

        registerReceiver(bluetoothStateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    companion object {
        /**
         * Raising this needs Migration to handle the step up from the old number.
         */
        const val SCHEMA_VERSION = 1L

        lateinit var instance: App
            private set

        /**
         * Each call opens a reference-counted instance, so every caller must close what it gets.
         */
        fun realm(): Realm = Realm.getDefaultInstance()
    }
}
