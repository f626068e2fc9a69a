/*
 * Passes every setter and button call straight to one AlertDialog.Builder, so they must all come
 * before show.
 */
package com.valsavio.remote.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * An AlertBuilder over the platform's AlertDialog.Builder. Each button closes the dialog after its
 * handler runs.
 */
class AndroidAlertBuilder(ctx: Context) : AlertBuilder<AlertDialog> {
	private val builder = AlertDialog.Builder(ctx)

	override var title: CharSequence
		@Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
		set(value) {
			builder.setTitle(value)
		}

	override var message: CharSequence
		@Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
		set(value) {
			builder.setMessage(value)
		}

	override fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
		// The platform listener also passes the button's index, but only the dialog is handed on.
		builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
	}

	override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
		// A second call for the same button replaces the earlier text and handler on the builder.
		builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
	}

	override fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
		builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
	}

	override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
		builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
	}

	/**
	 * Builds and shows a new dialog from the builder's current settings; calling it again shows
	 * another dialog.
	 */
	override fun show(): AlertDialog = builder.show()
}
