/*
 * Context and Fragment extensions that show short or long toasts, replace the current activity and
 * run code on the main thread. Off the main looper, code is posted through ContextHelper.handler.
 */
package com.valsavio.remote.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

private fun <T : Activity> Context.replaceActivity(activity: KClass<T>) {
    startActivity(Intent(this, activity.java))
    if (this is Activity) {
        finish()
    }
}

fun Context.toast(message: CharSequence) = Toast
    .makeText(this, message, Toast.LENGTH_SHORT)
    .apply { show() }

fun Context.longToast(message: CharSequence) = Toast
    .makeText(this, message, Toast.LENGTH_LONG)
    .apply { show() }

/**
 * requireActivity throws IllegalStateException when the fragment is not attached.
 */
fun androidx.fragment.app.Fragment.longToast(text: CharSequence): Toast =
    Toast.makeText(requireActivity(), text, Toast.LENGTH_LONG)
        .apply { show() }

/**
 * Runs [f] on the UI thread (main thread)
 */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    // On the main thread, f runs synchronously. Otherwise it is queued, so it may not have run
    // when this returns.
    if (Looper.getMainLooper() == Looper.myLooper()) {
        f(this)
    } else {
        ContextHelper.handler.post { f() }
    }
}
