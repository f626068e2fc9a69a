/*
 * Shows the "Updated remote function" toast on the callback's activity when run on the UI thread.
 */
package com.valsavio.remote.ui.activities

import android.widget.Toast

internal class RemoteFunctionUpdatedRunnable(
        private val callback: UpdateRemoteFunctionCallback
) : Runnable {

    override fun run() {
        Toast.makeText(callback.activity, "Updated remote function", Toast.LENGTH_SHORT).show()
    }
}
