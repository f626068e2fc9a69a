/*
 * Shows a device's programs in a RecyclerView with sticky section headers. Every row uses the
 * program-row layout, and the header for a position is chosen from the program at that position. A
 * program whose code matches activeProgramCode goes under the active-program header; other
 * UserProgram items go under user programs, and everything else under standard programs. Setting
 * activeProgramCode or deviceIsConnected redraws the list, and each row reads both to set its
 * radio button and to decide whether touches reach it.
 */
package com.valsavio.remote.ui.adapters

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.valsavio.remote.R
import com.valsavio.remote.programs.Program
import com.valsavio.remote.programs.StandardProgramPlaceholder
import com.valsavio.remote.programs.UserProgram
import com.google.android.material.snackbar.Snackbar
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

import timber.log.Timber

class DeviceProgramsAdapter(private val programs: List<Program>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    companion object {
        /**
         * Returned by getHeaderId; onBindHeaderViewHolder picks its title using the same three
         * cases.
         */
        val HEADER_ID_ACTIVE_PROGRAM = 0L
        val HEADER_ID_USER_PROGRAM = 1L
        val HEADER_ID_STANDARD_PROGRAM = 2L
    }

    private var activeProgram: Program? = null
    var activeProgramCode: Char? = null
        set(value) {
            field = value
            // A null code, or one no program has, leaves activeProgram null; if several programs
            // share the code, the first in list order wins.
            activeProgram = findActiveProgram()

            // This is a full refresh because both the radio states and every row's header id
            // depend on this code.
            notifyDataSetChanged()
        }

    var onProgramClickListener: OnProgramClickListener? = null
    var onChangeListener: ChangeListener? = null
    var deviceIsConnected: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = programs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.list_item_device_program, parent, false)
        return ProgramViewHolder(view)
    }

    private fun findActiveProgram(): Program? {
        for (p in programs) {
            // A null activeProgramCode skips equals, and the Elvis operator yields false, so
            // nothing matches.
            val equal = activeProgramCode?.equals(p.code) ?: false

            if (equal) {
                return p
            }
        }
        return null
    }

    private fun getItem(position: Int) = programs[position]

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val program = getItem(position)
        (holder as? ProgramViewHolder)?.bind(program)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_header_programs, parent, false)
        return HeaderViewHolder(view)
    }

    /**
     * With activeProgramCode 'A', a UserProgram whose code is 'A' gets id 0, because the active
     * check comes first. A UserProgram with code 'B' gets 1, and any other program gets 2.
     */
    override fun getHeaderId(position: Int): Long {
        val program = getItem(position)
        val isActiveProgram = activeProgramCode?.equals(program.code) ?: false
        return when {
            isActiveProgram -> HEADER_ID_ACTIVE_PROGRAM
            program is UserProgram -> HEADER_ID_USER_PROGRAM
            else -> HEADER_ID_STANDARD_PROGRAM
        }
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        (holder as? HeaderViewHolder)?.let{
            val program = getItem(position)
            val isActiveProgram = activeProgramCode?.equals(program.code) ?: false

            // The checks run in the same order as in getHeaderId, so the title matches the id that
            // placed the row in its section.
            val headerName = when {
                isActiveProgram -> "Active Program"
                program is UserProgram -> "User Programs"
                else -> "Standard Programs"
            }

            it.bind(headerName)
        }
    }

    /**
     * Interface to handle clicking on a program.
     */
    interface OnProgramClickListener {
        fun onProgramClick(program: Program)
    }

    /**
     * Called when a radio button is tapped while the device is connected, with that row's program.
     */
    interface ChangeListener {
        fun onProgramEnabled(program: Program)
    }

    /**
     * View holder for a program in the list
     */
    inner class ProgramViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.program_name)
        lateinit var nameView: TextView
        @BindView(R.id.program_button)
        lateinit var buttonView: ImageButton
        @BindView(R.id.program_icon)
        lateinit var iconView: ImageView
        @BindView(R.id.program_sync_switch)
        lateinit var enabledRadioButton: RadioButton

        init {
            ButterKnife.bind(this, itemView)
        }

        fun bind(program: Program) {
            // Listeners are set again on every bind because recycled holders move between
            // programs; each closure captures this bind's program.
            nameView.text = program.name

            // Handle clicking on the list item
            itemView.setOnClickListener {
                onProgramClickListener?.onProgramClick(program)
            }

            // Handle clicking on the button
            buttonView.setOnClickListener {
                onProgramClickListener?.onProgramClick(program)
            }

            // Set the active program
            if (program is StandardProgramPlaceholder) {
                // Placeholder rows hide the radio button, so they cannot be picked as active from
                // the list.
                enabledRadioButton.visibility = View.GONE
            } else {
                enabledRadioButton.visibility = View.VISIBLE
            }
            // When activeProgramCode is null, the right side is null and never equals the code
            // string, so the button is unchecked.
            enabledRadioButton.isChecked = program.code.toString() == activeProgramCode?.toString()
            // Returning true consumes the touch, so while disconnected the click listener never
            // fires and the check state stays put. The snackbar appears only on ACTION_DOWN,
            // giving one message per touch.
            enabledRadioButton.setOnTouchListener { view, motionEvent ->
                // Prevent the click event if the current device is not connected
                if (!deviceIsConnected) {
                    if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                        Snackbar.make(itemView, R.string.snackbar_device_not_connected_set_active_program,
                                Snackbar.LENGTH_SHORT)
                                .show()
                    }
                    true
                } else {
                    Timber.i("bind(): click")
                    // Returning false lets the RadioButton handle the touch normally, which leads
                    // to the click listener below.
                    false
                }
            }
            enabledRadioButton.setOnClickListener {
                Timber.i("bind(): click click click")
                // This only reports the choice; the checked row and headers change once
                // activeProgramCode is set.
                onChangeListener?.onProgramEnabled(program)
            }

            // Set the image based on the program type
            iconView.setImageResource(
                    if (program is UserProgram) {
                        R.drawable.ic_program_user_accent_48dp
                    } else {
                        R.drawable.ic_program_accent_48dp
                    })
        }
    }

    /**
     * View holder for a section header in the list
     */
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.list_header_title)
        lateinit var titleView: TextView

        init {
            ButterKnife.bind(this, itemView)
        }

        fun bind(title: String) {
            // each data item is just a string in this case
            titleView.text = title
        }
    }
}
