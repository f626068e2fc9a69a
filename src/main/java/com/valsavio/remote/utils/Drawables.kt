/*
 * Tints drawables through DrawableCompat. A Drawable extension forwards to the object's function.
 */
package com.valsavio.remote.utils

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

object Drawables {

    /**
     * SRC_IN keeps the drawable's alpha shape and fills it with tintColour. Callers must use the
     * returned wrapped drawable.
     */
    fun tint(drawable: Drawable, @ColorInt tintColour: Int): Drawable {
        val drawableCopy = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(drawableCopy, tintColour)
        DrawableCompat.setTintMode(drawableCopy, PorterDuff.Mode.SRC_IN)
        return drawableCopy
    }
}

/**
 * Returns this [Drawable] tinted with [tintColour]
 */
fun Drawable.tint(@ColorInt tintColour: Int) = Drawables.tint(this, tintColour)
