/*
 * Replaces the Toolbar's own title display with a centred vertical container holding a title
 * TextView and a subtitle TextView, built once in the constructor. The overridden setTitle and
 * setSubtitle store the text and push it into these views, and each view applies the stored text
 * when it is created. A title click listener is set on the container, so the title and subtitle
 * respond together. Navigation icons are tinted with the accent colour.
 */
package com.valsavio.remote.ui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.valsavio.remote.R
import com.valsavio.remote.utils.tint

class AppToolbar : Toolbar {

	constructor(context: Context) : this(context, null)
	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context,
		attrs,
		defStyleAttr) {

		// Order matters: the container must exist first, because both TextViews are added to it
		// through a safe call and would otherwise never be attached.
		initTitleContainer()
		initTitleView()
		initSubTitleView()

	}

	private var titleContainer: LinearLayout? = null
	private var titleView: TextView? = null
	private var titleContent: CharSequence? = null

	private var subtitleView: TextView? = null
	private var subtitleContent: CharSequence? = null

	private fun initTitleContainer() {
		LinearLayout(context).apply {
			orientation = LinearLayout.VERTICAL
			gravity = Gravity.CENTER
			val attributes = intArrayOf(R.attr.selectableItemBackgroundBorderless)

			// Resolves the theme's borderless selectable background; index 0 refers to the single
			// attribute requested, and the array is recycled right after it is read.
			val typedArray = context.obtainStyledAttributes(attributes)
			setBackground(typedArray.getDrawable(0))
			typedArray.recycle()

			layoutParams = Toolbar.LayoutParams(
				Toolbar.LayoutParams.WRAP_CONTENT,
				Toolbar.LayoutParams.WRAP_CONTENT
			).apply {
				gravity = Gravity.CENTER
			}
			this@AppToolbar.addView(this)
		}.also {
			this.titleContainer = it
		}
	}

	private fun initTitleView() {
		TextView(context).apply {
			layoutParams = Toolbar.LayoutParams(
				Toolbar.LayoutParams.WRAP_CONTENT,
				Toolbar.LayoutParams.WRAP_CONTENT
			).apply {
				gravity = Gravity.CENTER
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				this.setTextAppearance(R.style.App_TextAppearance_Widget_Toolbar_Title)
			} else {
				this.setTextAppearance(context, R.style.App_TextAppearance_Widget_Toolbar_Title)
			}
		}.also {
			this.titleView = it
			this.titleContainer?.addView(it)
			// Reapplies any title that was stored before this view existed.
			this.title = this.titleContent
		}
	}

	private fun initSubTitleView() {
		TextView(context).apply {
			layoutParams = Toolbar.LayoutParams(
				Toolbar.LayoutParams.WRAP_CONTENT,
				Toolbar.LayoutParams.WRAP_CONTENT
			).apply {
				gravity = Gravity.CENTER
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				this.setTextAppearance(R.style.App_TextAppearance_Widget_Toolbar_Subtitle)
			} else {
				this.setTextAppearance(context,
					R.style.App_TextAppearance_Widget_Toolbar_Subtitle)
			}
		}.also {
			this.subtitleView = it
			this.titleContainer?.addView(it)
			this.subtitle = this.subtitleContent
		}
	}

	fun setOnTitleClickListener(listener: ((View) -> Unit)?) {
		this.titleContainer?.setOnClickListener(listener)
		// setOnClickListener makes the view clickable even when given null, so this turns clicking
		// back off when the listener is removed.
		this.titleContainer?.isClickable = listener != null
	}

	override fun setTitle(title: CharSequence?) {
		this.titleContent = title
		// Safe call: setTitle can run before initTitleView, and then only titleContent keeps the
		// text.
		this.titleView?.text = title
	}

	override fun setSubtitle(subtitle: CharSequence?) {
		this.subtitleContent = subtitle
		this.subtitleView?.apply {
			this.text = subtitle
			// Hides the subtitle when it is null or empty, so the container centres the title
			// alone.
			if (subtitle.isNullOrEmpty()) {
				this.visibility = View.GONE
			} else {
				this.visibility = View.VISIBLE
			}
		}
	}

	override fun setNavigationIcon(icon: Drawable?) {
		super.setNavigationIcon(
			if (icon != null) {
				icon.tint(resources.getColor(R.color.color_accent))
			} else {
				null
			}
		)
	}

}
