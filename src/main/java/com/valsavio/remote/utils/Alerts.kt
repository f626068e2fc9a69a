/*
 * Shorthands for AlertBuilder: alert makes an AndroidAlertBuilder for the Context and runs the
 * init block on it, and the button helpers attach handlers under the platform's stock labels.
 */
package com.valsavio.remote.utils

import android.content.Context
import android.content.DialogInterface

const val NO_GETTER = "Property does not have a getter"
/**
 * Returns Nothing, so it fits as the body of a getter that must not be read.
 */
fun noGetter(): Nothing {
	throw Exception(NO_GETTER)
}

inline fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> = AndroidAlertBuilder(this).apply {
	init()
}

/**
 * handler is noinline because it is passed on to positiveButton rather than called here.
 */
inline fun AlertBuilder<*>.okButton(noinline handler: (dialog: DialogInterface) -> Unit) {
	positiveButton(android.R.string.ok, handler)
}

inline fun AlertBuilder<*>.cancelButton(noinline handler: (dialog: DialogInterface) -> Unit) {
	negativeButton(android.R.string.cancel, handler)
}


inline fun AlertBuilder<*>.yesButton(noinline handler: (dialog: DialogInterface) -> Unit) {
	positiveButton(android.R.string.yes, handler)
}

inline fun AlertBuilder<*>.noButton(noinline handler: (dialog: DialogInterface) -> Unit) {
	negativeButton(android.R.string.no, handler)
}
