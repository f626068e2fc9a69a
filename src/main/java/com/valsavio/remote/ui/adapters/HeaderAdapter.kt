/*
 * Places a list of header views before the data items of a RecyclerView. Positions below the
 * header count map to headers, and the rest shift into the data list. Subclasses supply the
 * creation and binding of item holders. Headers share one holder type, a full-width FrameLayout
 * that is given the header view for its position. Adding a header refreshes the whole list, since
 * every item position moves.
 */
package com.valsavio.remote.ui.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

abstract class HeaderAdapter<T, ItemViewHolder : RecyclerView.ViewHolder>(data: List<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /** The data set */
  private val data: List<T>

  val VIEW_TYPE_HEADER = 1

  val VIEW_TYPE_ITEM = 2

  private val headerViews = ArrayList<View>()

  init {
    this.data = data
  }

  fun getData(): List<T> {
    return data
  }

  private fun getHeadersCount(): Int {
    return headerViews.size
  }

  override fun getItemCount(): Int {
    return data.size + getHeadersCount()
  }

  /**
   * This is only valid for item positions: with 2 headers, position 2 returns data[0], while a
   * header position would give a negative index.
   */
  fun getItem(position: Int): T? {
    return data[position - getHeadersCount()]
  }

  override fun getItemViewType(position: Int): Int {
    // Positions 0 through count−1 are headers; with no headers the bound is −1, so every position
    // is an item.
    if (position <= getHeadersCount() - 1) {
      return VIEW_TYPE_HEADER
    }
    return VIEW_TYPE_ITEM
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return if (viewType == VIEW_TYPE_HEADER) {
      onCreateHeaderViewHolder(parent)
    } else {
      onCreateItemViewHolder(parent)
    }
  }

  fun onCreateHeaderViewHolder(parent: ViewGroup?): HeaderViewHolder {
    val layout = FrameLayout(parent?.context)
    layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    return HeaderViewHolder(layout)
  }

  abstract fun onCreateItemViewHolder(parent: ViewGroup?): ItemViewHolder

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // Dispatch goes by holder class rather than view type; any holder that is not a
    // HeaderViewHolder is cast to the subclass's item type.
    if (holder is HeaderViewHolder)
      onBindHeaderViewHolder(holder, position)
    else
      onBindItemViewHolder(holder as ItemViewHolder, position)
  }

  fun onBindHeaderViewHolder(holder: HeaderViewHolder?, position: Int) {
    if (holder != null) {
      // Headers come first, so the position equals the index into headerViews.
      val view = headerViews[position]
      holder.bind(view)
    }
  }

  abstract fun onBindItemViewHolder(holder: ItemViewHolder?, position: Int)

  fun addHeaderView(view: View) {
    // Insertion order is kept, so the first view added is shown at the top.
    headerViews.add(view)
    // The whole list is refreshed, because every item position shifts by one.
    notifyDataSetChanged()
  }

  class HeaderViewHolder(private val viewGroup: ViewGroup) : RecyclerView.ViewHolder(viewGroup) {

    public fun bind(view: View) {
      // A wrapper holds exactly one header; clearing it first stops a recycled wrapper from
      // stacking views. Another wrapper, recycled or pooled, may still hold the header.
      viewGroup.removeAllViews()
      (view.parent as? ViewGroup)?.removeView(view)
      viewGroup.addView(view)
    }
  }
}
