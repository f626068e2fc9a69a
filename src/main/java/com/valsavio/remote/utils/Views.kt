/*
 * Helpers that place a drawable at the start or end edge of a TextView and show short Snackbars.
 * Start and end are relative positions, so they follow layout direction, and each setter replaces
 * all four compound drawables, clearing the other edges.
 */
package com.valsavio.remote.utils

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources

import com.google.android.material.snackbar.Snackbar

object Views {

    fun setCompoundDrawableStart(view: TextView, @DrawableRes drawable: Int) {
        setCompoundDrawableStart(view,
                AppCompatResources.getDrawable(view.context, drawable))
    }

    fun setCompoundDrawableStart(view: TextView, drawable: Drawable?) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
    }

    fun setCompoundDrawableEnd(view: TextView, drawable: Drawable) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
    }
}

/**
 * Shows the Snackbar before returning it, so callers get a bar that is already shown and can keep
 * or dismiss it.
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

/**
 * If no drawable is found, the safe call skips tinting and the start slot is cleared; a null tint
 * colour leaves the drawable untinted.
 */
fun TextView.setCompoundDrawableStart(@DrawableRes drawableRes: Int, @ColorRes tintColourRes: Int? = null) {
    val drawable = AppCompatResources.getDrawable(context, drawableRes)
    tintColourRes?.let {
        drawable?.tint(resources.getColor(it))
    }
    setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
}

/**
 * Same as the start variant, but the drawable goes into the end slot.
 */
fun TextView.setCompoundDrawableEnd(@DrawableRes drawableRes: Int, @ColorRes tintColourRes: Int? = null) {
    val drawable = AppCompatResources.getDrawable(context, drawableRes)
    tintColourRes?.let {
        drawable?.tint(resources.getColor(it))
    }
    setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
}
