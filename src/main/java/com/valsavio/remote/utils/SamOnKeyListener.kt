/*
 * Wraps a Kotlin function as a DialogInterface.OnKeyListener; onKey returns the function's result,
 * where true marks the key event as consumed.
 */
package com.valsavio.remote.utils

import android.content.DialogInterface
import android.view.KeyEvent

internal class SamOnKeyListener(private val function: (DialogInterface, Int, KeyEvent) -> Boolean) : DialogInterface.OnKeyListener {
	override fun onKey(dialog: DialogInterface, keyCode: Int, keyEvent: KeyEvent)= function(dialog, keyCode, keyEvent)
}
