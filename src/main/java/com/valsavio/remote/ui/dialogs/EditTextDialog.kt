package com.valsavio.remote.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.valsavio.remote.R
import com.google.android.material.textfield.TextInputLayout

class EditTextDialog : AbstractDialogFragment() {

	/**
	 * Set by newInstance, which keeps the title in arguments. A dialog that the system rebuilds
	 * still has its title, but not its callback.
	 */
	lateinit var callback: (String) -> Unit
	val title: String get() = requireArguments().getString(ARG_TITLE)!!
	var currentName: String? = null
	private var inputView: EditText? = null
	private var inputLayout: TextInputLayout? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Without its callback an Update would do nothing, so a rebuilt dialog closes.
		if (!this::callback.isInitialized) dismissAllowingStateLoss()
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_text, null).apply {
			inputView = findViewById<EditText>(R.id.dialog_edit_text_input)
			inputLayout = findViewById<TextInputLayout>(R.id.dialog_edit_text_input_layout)
		}

		inputView?.setText(currentName)

		return AlertDialog.Builder(requireContext())
				.setTitle(title)
				.setView(view)
				.setPositiveButton(R.string.all_update) { dialog, which ->
					callback(inputView?.text.toString())
					dismiss()
				}
				.setNegativeButton(R.string.all_cancel) { dialog, which ->
					dismiss()
				}
				.create()
	}

	override fun onResume() {
		super.onResume()
		// Fills in currentName only while the field is empty, so text typed before a pause stays.
		if (inputView?.text.isNullOrEmpty()) inputView?.setText(currentName)
	}

	companion object {
		private const val ARG_TITLE = "title"

		fun newInstance(title: String, callback: (String) -> Unit): EditTextDialog {
			return EditTextDialog().apply {
				this.callback = callback
				arguments = Bundle().apply { putString(ARG_TITLE, title) }
			}
		}
	}
}
