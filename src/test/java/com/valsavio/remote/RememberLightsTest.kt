/*
 * Checks what the registry reloads from Realm after a simulated restart. A light that was stopped
 * but kept comes back with its name and product and is marked as coming from persistence. A light
 * whose stored row was removed does not come back. The restart closes the registry's Realm, clears
 * the registry, and feeds it the stored rows directly.
 */
package com.valsavio.remote

import com.valsavio.remote.bluetooth.Device
import com.valsavio.remote.bluetooth.DeviceRegistry
import com.valsavio.remote.db.PersistedDevice
import com.valsavio.remote.light.StandInLight
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RememberLightsTest {
    @Test
    fun knownLightsComeBackAfterARestartAndForgottenOnesDoNot() {
        val kept = Host.found(StandInLight("00:11:22:33:44:10", "Kept", productCode = 3))
        val forgotten = Host.found(StandInLight("00:11:22:33:44:11", "Gone", productCode = 1))
        // Both lights are stopped before the restart, but only the forgotten one loses its stored
        // row.
        forgotten.requestStop()
        DeviceRegistry.removePersistedDevice(forgotten)
        kept.requestStop()

        // Restart: every Realm closed, so the next one reads the file again, and the registry
        // loaded from it as init() does.
        DeviceRegistry.realm.close()
        DeviceRegistry.clear()
        // The rows are handed over while this Realm is open, and use closes it afterwards.
        App.realm().use { DeviceRegistry.onPersistedDevicesChange(it.where(PersistedDevice::class.java).findAll()) }

        val back = DeviceRegistry.find(kept.address)!!
        assertEquals("Kept", back.name)
        // The light's productCode of 3 is read back as this Product.
        assertEquals(Device.Product.MAXXD_REFLEX_SYNC_2018, back.product)
        assertEquals(true, back.fromPersistance)
        assertNull(DeviceRegistry.find(forgotten.address))
        assertEquals(1, DeviceRegistry.size)
    }
}
