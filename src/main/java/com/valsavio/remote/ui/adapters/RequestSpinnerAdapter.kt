/*
 * Backs a spinner with the Request classes in Requests.values and shows each class's simple name,
 * both in the closed spinner and in its drop-down list. Both overrides let ArrayAdapter inflate or
 * reuse the spinner_item_request row, which must be a TextView for the cast. They then overwrite
 * the text that ArrayAdapter would take from the KClass's toString.
 */
package com.valsavio.remote.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.SpinnerAdapter
import android.widget.TextView
import com.valsavio.remote.R
import com.valsavio.remote.bluetooth.requests.Request
import com.valsavio.remote.bluetooth.requests.Requests
import kotlin.reflect.KClass

class RequestSpinnerAdapter(context: Context) : ArrayAdapter<KClass<out Request>>(
        context,
        R.layout.spinner_item_request,
        Requests.values
), SpinnerAdapter {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return (super.getDropDownView(position, convertView, parent) as TextView).apply {
            text = getItem(position)?.simpleName
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        return (super.getView(position, convertView, parent) as TextView).apply {
            text = getItem(position)?.simpleName
        }
    }
}
