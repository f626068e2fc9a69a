/*
 * A single main-looper Handler, created when the object is first used and shared by all callers.
 */
package com.valsavio.remote.utils

import android.os.Handler
import android.os.Looper

/**
 * Holds the Handler that runOnUiThread posts through when called off the main thread.
 */
object ContextHelper {
	val handler = Handler(Looper.getMainLooper())
}
