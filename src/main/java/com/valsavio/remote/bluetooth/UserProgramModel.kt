/*
 * ViewModel that finds a device from an address and combines it with a chosen program code to
 * expose that device's user program. Data flows from deviceAddress through a registry lookup to
 * device, then merges with programCode in a mediator, and finally becomes a map lookup in program.
 * Edits to the flash mode or mode are forwarded to the device only when both inputs are known.
 */
package com.valsavio.remote.bluetooth

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import com.valsavio.remote.programs.UserProgram
import com.valsavio.remote.programs.UserProgramMode
import com.valsavio.remote.utils.AbsentLiveData

class UserProgramModel(application: Application) : AndroidViewModel(application) {

    val deviceAddress: MutableLiveData<String> = MutableLiveData()

    /**
     * The registry is queried again each time the address changes. An empty address maps to
     * AbsentLiveData instead of a lookup.
     */
    val device: LiveData<Device> = Transformations.switchMap(deviceAddress) { id ->
        if (id.isEmpty()) AbsentLiveData.create() else DeviceRegistry.findObservable(id)
    }

    val programCode: MutableLiveData<Char> = MutableLiveData()

    data class DeviceWithProgramCode (val device: Device, val programCode: Char)

    // Emits once both the device and the program code are known
    private val deviceWithProgramCode: MediatorLiveData<DeviceWithProgramCode> = MediatorLiveData<DeviceWithProgramCode>().apply {
        // The emitted value is ignored and both current values are read instead. So a program code
        // set before the device arrives is held until the device appears.
        val eitherSourceUpdated = Observer<Any> {
            val currentDevice = device.value
            val currentProgramCode = programCode.value
            if (currentDevice != null && currentProgramCode != null)
                this.value = DeviceWithProgramCode(currentDevice, currentProgramCode)
        }

        this.addSource(device, eitherSourceUpdated)
        this.addSource(programCode, eitherSourceUpdated)
    }

    /**
     * A fresh single-value LiveData is built for each pair. Later changes inside userPrograms do
     * not re-emit until device or programCode emits again. A code missing from the map yields
     * null.
     */
    val program: LiveData<UserProgram?> = Transformations.switchMap(deviceWithProgramCode) {
        MutableLiveData<UserProgram?>().apply { value = it.device.userPrograms[it.programCode] }
    }

    /**
     * Returns false and changes nothing if either input is unset. device.value is only kept
     * current while something observes it, so with no observer this can return false even after an
     * address was set.
     */
    fun updateFlashMode(updatedFlashMode: Int): Boolean {

        if (programCode.value == null || device.value == null)
            return false

        device.value!!.updateUserProgramFlashMode(programCode.value!!, updatedFlashMode)

        return true
    }

    fun updateUserProgramMode(updatedMode: UserProgramMode): Boolean {
        if (programCode.value == null || device.value == null)
            return false

        device.value!!.updateUserProgramMode(programCode.value!!, updatedMode)

        return true
    }
}
