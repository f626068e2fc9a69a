/*
 * Base activity that checks, each time it resumes, whether the Bluetooth adapter is on, and if it
 * is off opens the system prompt to enable it. The Bluetooth manager and its adapter are looked up
 * lazily from the application context on first use.
 */
package com.valsavio.remote.ui.activities

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

abstract class AbstractActivity : AppCompatActivity() {

  private val REQUEST_CODE_ENABLE_BLUETOOTH = 3564;


  private val manager by lazy {
    application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
  }

  private val adapter by lazy {
    manager.adapter
  }


  override fun onResume() {
    super.onResume()
    checkIfBluetoothEnabled()
  }


  protected fun finishWithToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    finish()
  }

  /**
   * Returns false after launching the enable prompt and true when Bluetooth is already on;
   * onResume ignores the returned value.
   */
  protected fun checkIfBluetoothEnabled(): Boolean {
    if (!adapter.isEnabled) {
      startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE_ENABLE_BLUETOOTH)
      return false
    }
    return true
  }

}
