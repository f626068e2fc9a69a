package com.valsavio.remote.utils

import android.content.DialogInterface
import android.view.KeyEvent

internal class SamOnKeyListener(private val function: (DialogInterface, Int, KeyEvent) -> Boolean) : DialogInterface.OnKeyListener {
	/**
	 * Returns the lambda's result; true marks the key event consumed.
	 */
	override fun onKey(di: DialogInterface, i: Int, keyEvent: KeyEvent)= function(di, i, keyEvent)
}
