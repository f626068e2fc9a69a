package com.valsavio.remote.utils

import android.view.View
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources

import com.google.android.material.snackbar.Snackbar

/**
 * Returned already shown; make throws if no suitable parent view is found.
 */
fun View.snackbar(message: CharSequence): Snackbar {
    val snackbar = Snackbar.make(this, message, Snackbar.LENGTH_SHORT)
    snackbar.show()
    return snackbar
}

fun View.snackbar(@StringRes message: Int): Snackbar {
    val snackbar = Snackbar.make(this, message, Snackbar.LENGTH_SHORT)
    snackbar.show()
    return snackbar
}

fun TextView.setCompoundDrawableStart(@DrawableRes drawableRes: Int, @ColorRes tintColourRes: Int? = null) {
    val drawable = AppCompatResources.getDrawable(context, drawableRes)
    // A null colour leaves the drawable untinted; a missing drawable skips tinting and clears the
    // slot.
    tintColourRes?.let {
        drawable?.tint(resources.getColor(it))
    }
    setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
}

/**
 * Clears any start drawable, because only the end slot is set.
 */
fun TextView.setCompoundDrawableEnd(@DrawableRes drawableRes: Int, @ColorRes tintColourRes: Int? = null) {
    val drawable = AppCompatResources.getDrawable(context, drawableRes)
    tintColourRes?.let {
        drawable?.tint(resources.getColor(it))
    }
    setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
}
