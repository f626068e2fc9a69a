/*
 * The contract the dialog helpers are written against. out D lets an AlertBuilder of AlertDialog
 * be used wherever an AlertBuilder of DialogInterface is wanted.
 */
package com.valsavio.remote.utils

import android.content.DialogInterface

/**
 * Builds a dialog of type D. Title and message can only be written; reading them is a compile
 * error.
 */
interface AlertBuilder<out D : DialogInterface> {

	var title: CharSequence
		@Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get

	var message: CharSequence
		@Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get

	fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
	/**
	 * The Int forms take a string resource id for the button text.
	 */
	fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)

	fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
	fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)

	fun show(): D
}
