/*
 * Guards scanning behind the coarse location permission: startScanning runs at once if it is
 * already held, otherwise a request is made and the result callback runs it only when the grants
 * verify.
 */
package com.valsavio.remote.ui.activities

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val REQUEST_STARTSCANNING = 0

private val PERMISSION_STARTSCANNING = arrayOf("android.permission.ACCESS_COARSE_LOCATION")

fun SyncedDevicesActivity.startScanningWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_STARTSCANNING)) {
        startScanning()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_STARTSCANNING, REQUEST_STARTSCANNING)
    }
}

fun SyncedDevicesActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_STARTSCANNING -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                startScanning()
            }
        }
    }
}
