/*
 * Keeps a checked flag and adds state_checked to the drawable state whenever the flag is true.
 * Setting checked rebuilds the drawable state, which calls onCreateDrawableState again.
 */
package com.valsavio.remote.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton

/**
 * An image button with a checked state. The state is added to the drawable state, so a selector
 * with android:state_checked draws the checked look.
 */
class CheckableImageButton : AppCompatImageButton {

	constructor(context: Context) : this(context, null)
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

	var checked: Boolean = false
		set(value) {
			field = value
			// Without this, the drawable keeps its old look until something else refreshes the
			// state.
			refreshDrawableState()
		}

	/**
	 * Also runs from the super constructor, before checked is initialised; it reads false then.
	 */
	override fun onCreateDrawableState(extraSpace: Int): IntArray {
		// Reserves one extra slot for state_checked, which mergeDrawableStates writes into this
		// array.
		val drawableState = super.onCreateDrawableState(extraSpace + 1)
		if (checked) {
			View.mergeDrawableStates(drawableState, intArrayOf(android.R.attr.state_checked))
		}
		return drawableState
	}
}
