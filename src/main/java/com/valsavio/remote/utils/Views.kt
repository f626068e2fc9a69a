package com.valsavio.remote.utils

import android.graphics.drawable.Drawable
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources

object Views {

    fun setCompoundDrawableStart(view: TextView, @DrawableRes drawable: Int) {
        setCompoundDrawableStart(view,
                AppCompatResources.getDrawable(view.context, drawable))
    }

    fun setCompoundDrawableStart(view: TextView, drawable: Drawable?) {
        // Start and end follow layout direction; this call also clears the other three drawable
        // slots.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
    }

    /**
     * Any start drawable set earlier is removed.
     */
    fun setCompoundDrawableEnd(view: TextView, drawable: Drawable) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
    }
}
