/*
 * Adapts a Kotlin function into a DialogInterface.OnCancelListener that forwards each cancel.
 */
package com.valsavio.remote.utils

import android.content.DialogInterface

internal class SamOnCancelListener(private val function: (DialogInterface)-> Unit) : DialogInterface.OnCancelListener {
	override fun onCancel(dialog: DialogInterface) {
		function(dialog)
	}
}
