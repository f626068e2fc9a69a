/*
 * Common base for dialog fragments, adding nothing to AppCompatDialogFragment.
 */
package com.valsavio.remote.ui.dialogs

import androidx.appcompat.app.AppCompatDialogFragment

abstract class AbstractDialogFragment : AppCompatDialogFragment()
