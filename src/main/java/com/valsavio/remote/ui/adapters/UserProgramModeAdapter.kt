/*
 * Shows a list of user program modes, each as an expandable row where the user sets a run time in
 * hours and ten-minute steps, switches reflex on or off and enables or disables the mode. Each row
 * is filled through bind, which works out hour and minute limits from the device's product and the
 * mode's reflex flag; updateViews then fills the pickers, switches and labels. Picker and switch
 * listeners write the new run time or reflex flag straight into the UserProgramMode object and
 * report it through ChangeListener. Whether each row's panel is open is kept in the adapter, keyed
 * by adapter position. Rows show no mode data until a device with a product is set, and setting
 * device rebinds every row.
 */
package com.valsavio.remote.ui.adapters

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.valsavio.remote.R
import com.valsavio.remote.bluetooth.Device
import com.valsavio.remote.programs.Lumens
import com.valsavio.remote.programs.Program
import com.valsavio.remote.programs.UserProgramMode
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter
import com.github.aakira.expandablelayout.ExpandableLinearLayout
import com.github.aakira.expandablelayout.Utils
import kotlin.math.floor
import kotlin.math.max
import timber.log.Timber

class UserProgramModeAdapter(
    modes: List<UserProgramMode>
) : HeaderAdapter<UserProgramMode, UserProgramModeAdapter.ViewHolder>(modes) {

    /**
     * Rows need the product to compute burn-time limits, and bind does nothing while it or its
     * product is null, so every assignment rebinds all rows.
     */
    var device: Device? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Gets every run time and reflex edit; when null, edits still change the mode objects but
     * nothing is notified.
     */
    var changeListener: ChangeListener? = null

    /**
     * Maps adapter position to whether that row's panel is open. A missing key reads as false, so
     * rows not seeded in init also start closed.
     */
    private val expandState = SparseBooleanArray()

    init {
        for (i in 0 until modes.size) {
            expandState.append(i, false)
        }
    }

    /**
     * Passing false for attachToRoot leaves attaching the row to RecyclerView.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup?): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent?.context)
                .inflate(R.layout.list_item_program_mode, parent, false)
        )
    }

    override fun onBindItemViewHolder(holder: ViewHolder?, position: Int) {
        // A position with no item leaves the holder unbound.
        val mode = getItem(position) ?: return
        holder?.bind(mode)
    }

    /**
     * Inner, so each holder reads the adapter's device, expandState and changeListener directly.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @BindView(R.id.program_mode_item_header)
        lateinit var headerView: RelativeLayout

        @BindView(R.id.program_mode_item_name)
        lateinit var nameView: TextView

        @BindView(R.id.program_mode_item_burn_time)
        lateinit var burnTimeView: TextView

        @BindView(R.id.program_mode_item_duration_hours)
        lateinit var durationHoursView: NumberPicker

        @BindView(R.id.program_mode_item_duration_minutes)
        lateinit var durationMinutesView: NumberPicker

        @BindView(R.id.program_mode_item_lumens)
        lateinit var lumensView: TextView

        @BindView(R.id.program_mode_item_reflex_container)
        lateinit var reflexContainer: ViewGroup

        @BindView(R.id.program_mode_item_reflex_switch)
        lateinit var reflexSwitch: Switch

        @BindView(R.id.program_mode_item_enable_switch)
        lateinit var enabledSwitch: Switch

        @BindView(R.id.program_mode_item_button)
        lateinit var expandButton: ImageButton

        @BindView(R.id.program_mode_item_panel)
        lateinit var panelView: ExpandableLinearLayout

        /**
         * Index i of these labels stands for i * 10 minutes; every lookup pads minutes to two
         * digits so that 0 matches "00".
         */
        private val defaultMinuteDisplayValues =
            arrayOf("00", "10", "20", "30", "40", "50")
        private var minuteDisplayValues = arrayOf("00", "10", "20", "30", "40", "50")
        /**
         * Hour labels the hour picker shows, set in updateViews; updateDurationMinutesView does
         * nothing until it is set.
         */
        private var hoursDisplayedValues: Array<String>? = null
        private var minBurnTime: Int? = null
        private var maxBurnTime: Int? = null

        private var minBurnTimeHours: Int? = null
        private var maxBurnTimeHours: Int? = null

        /**
         * Minutes above the top whole hour of the longest burn time.
         */
        private var maxLeftOverMinutes: Int? = null

        /**
         * Snapshot of whether the mode was on when bound, used only to set the enable switch.
         */
        private var enabled = false

        private var mode: UserProgramMode? = null

        init {
            ButterKnife.bind(this, itemView)
            // Keeps RecyclerView from reusing this holder for another position, so the mode and
            // limits stored here stay with one row.
            setIsRecyclable(false)

            // The minute range depends on the chosen hour, so the minute picker is rebuilt before
            // the run time is read from both pickers.
            durationHoursView.setOnValueChangedListener { _, _, _ ->
                updateDurationMinutesView()
                dispatchRunTimeChanged()
            }

            durationMinutesView.setOnValueChangedListener { _, _, _ ->
                dispatchRunTimeChanged()
            }

            reflexSwitch.setOnCheckedChangeListener { _, isChecked ->
                Timber.i("bind(): reflex isChecked = $isChecked")
                onReflexChanged(isChecked)
            }


            enabledSwitch.setOnCheckedChangeListener { _, isChecked ->
                onEnabledChanged(isChecked)
            }

            // Runs before the panel animates: turns the arrow, records the state for rebinding and
            // fades the burn-time summary out while the panel is open.
            panelView.setListener(object : ExpandableLayoutListenerAdapter() {
                override fun onPreOpen() {
                    createRotateAnimator(expandButton, 0f, 180f).start()
                    expandState.put(adapterPosition, true)
                    burnTimeView.animate().alpha(0f).start()
                }

                override fun onPreClose() {
                    createRotateAnimator(expandButton, 180f, 0f).start()
                    expandState.put(adapterPosition, false)
                    burnTimeView.animate().alpha(1f).start()
                }
            })

            panelView.setInRecyclerView(true)
            panelView.setInterpolator(FastOutSlowInInterpolator())

            // Header and arrow both toggle the panel; updateModeEnabledView disables both views
            // for a mode that is off, so neither click opens it then.
            headerView.setOnClickListener { panelView.toggle() }
            expandButton.setOnClickListener { panelView.toggle() }
        }

        /**
         * The limits depend on the reflex flag, so onReflexChanged calls this again after flipping
         * it. this.mode is stored even when no product is known yet.
         */
        fun bind(mode: UserProgramMode) {
            this.mode = mode

            device?.product?.let { product ->
                val adjustedMinBurnTime = Lumens.minBurnTimeForProduct(
                    product,
                    mode.reflexEnabled
                )
                val adjustedMaxBurnTime = Lumens.maxBurnTimeForProduct(
                    product,
                    mode.reflexEnabled
                )

                // Whole hours, rounded down: 190 minutes gives 3 and 250 gives 4.
                val minHours = floor(adjustedMinBurnTime / 60.0).toInt()
                val maxHours = floor(adjustedMaxBurnTime / 60.0).toInt()

                // A run time of 0 means the mode is off.
                enabled = mode.runTime != 0
                Timber.i("bind(): runTime = ${mode.runTime}")

                minBurnTime = adjustedMinBurnTime
                maxBurnTime = adjustedMinBurnTime

                minBurnTimeHours = minHours
                maxBurnTimeHours = maxHours

                // For a longest burn time of 250 minutes, maxHours is 4 and this gives 250 % 240 =
                // 10.
                maxLeftOverMinutes = adjustedMaxBurnTime % (maxHours * 60)

                updateViews()
            }
        }

        /**
         * The hour picker is set up first because updateDurationMinutesView reads its current
         * index to choose the minute range.
         */
        private fun updateViews() {
            val mode = mode ?: return
            val product = device?.product ?: return
            val resources = itemView.resources

            val minBurnTimeHours = minBurnTimeHours ?: return
            val maxBurnTimeHours = maxBurnTimeHours ?: return
            val hoursValue = mode.runTimeHoursPart

            // Inclusive, so limits of 3 and 4 hours give the labels "3" and "4".
            val hoursDisplayedValues = minBurnTimeHours..maxBurnTimeHours

            val stringifiedHours = hoursDisplayedValues
                .map { n -> n.toString() }
                .toTypedArray()

            this@ViewHolder.hoursDisplayedValues = stringifiedHours

            durationHoursView.displayedValues = stringifiedHours
            // The labels begin at minBurnTimeHours, so this lookup gives index 0.
            durationHoursView.minValue = stringifiedHours.indexOf(minBurnTimeHours.toString())
            durationHoursView.maxValue = stringifiedHours.size - 1
            // Selects the label that equals the mode's hours part.
            durationHoursView.value = durationHoursView.displayedValues?.indexOf(
                hoursValue.toString()
            ) ?: 0

            nameView.setTextColor(resources.getColor(mode.colourResId))
            burnTimeView.setTextColor(resources.getColor(mode.colourResId))
            lumensView.setTextColor(resources.getColor(mode.colourResId))
            nameView.text = mode.name


            Timber.i("bind(): product = $product")
            Timber.i("bind(): supportsReflex = ${product.supportsReflex}")

            reflexContainer.visibility = if (product.supportsReflex) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // Setting isChecked fires the change listener only when the state actually changes, and
            // onReflexChanged ignores a state that matches the mode.
            reflexSwitch.isChecked = mode.reflexEnabled
            // INVISIBLE keeps the switch's space in the layout, so MODE_HIGH rows line up with the
            // others but cannot be switched off here.
            enabledSwitch.visibility = if (mode.mode == Program.MODE_HIGH) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
            // If this changes the switch, onEnabledChanged runs, finds the run time unchanged and
            // returns, so binding sends nothing to changeListener.
            enabledSwitch.isChecked = enabled
            // Restores the saved arrow angle and panel state without animating.
            expandButton.rotation = if (expandState[adapterPosition]) {
                180f
            } else {
                0f
            }

            panelView.setExpanded(expandState[adapterPosition])

            updateDurationMinutesView()
            updateBurnTimeView()
            updateLumensView()
            updateModeEnabledView()
        }

        /**
         * Reads the labels rather than the indexes because the minute labels may be trimmed: hour
         * "3" with minute index 1 over "10".."50" reads "20" and gives 200.
         */
        private fun calculateNewRunTime(): Int {
            val hours = durationHoursView.displayedValues[durationHoursView.value].toInt()
            val minutes = durationMinutesView.displayedValues[durationMinutesView.value].toInt()
            return ((hours * 60) + minutes)
        }

        /**
         * Formats the mode's run time as hours and leftover minutes, for example 200 as "3h 20m".
         */
        @SuppressLint("SetTextI18n")
        private fun updateBurnTimeView() {
            val mode = mode ?: return
            val runTime = mode.runTime

            Timber.i("updateBurnTimeView(): runTime = $runTime")

            val minutesPart: Long

            val hoursPart: Long

            if (runTime != 0) {
                val runTimeDuration = mode.runTimeDuration
                hoursPart = runTimeDuration.toHours()
                // The divisor is positive here because hoursPart > 0: 200 minutes gives 3 hours
                // and 200 % 180 = 20 minutes.
                minutesPart = if (hoursPart > 0) {
                    runTimeDuration.toMinutes() % (hoursPart * 60)
                } else {
                    runTimeDuration.toMinutes()
                }
            } else {
                hoursPart = 0
                minutesPart = 0
            }

            burnTimeView.text = "${hoursPart}h ${minutesPart}m"
        }

        /**
         * Shows the light output Lumens gives for this product, reflex flag and run time.
         */
        private fun updateLumensView() {
            val product = device?.product ?: return
            val mode = mode ?: return
            val burnTimeLumens = Lumens.burnTimeLumensForProduct(
                product, mode.reflexEnabled, mode.runTime
            )

            lumensView.text = "$burnTimeLumens"
        }

        /**
         * Runs on every picker change: it writes the mode, refreshes both labels and only then
         * notifies the listener.
         */
        private fun dispatchRunTimeChanged() {
            Timber.d("dispatchRunTimeChanged() called")
            val mode = mode ?: return
            val newRunTime = calculateNewRunTime()

            Timber.d("dispatchRunTimeChanged(): $newRunTime")

            mode.runTime = newRunTime
            updateBurnTimeView()
            updateLumensView()
            changeListener?.onModeRunTimeChanged(mode.mode, newRunTime)
        }

        /**
         * Resets the minute picker to all six steps and selects the mode's minutes, then narrows
         * the range at the lowest or highest hour. Does nothing until bind and updateViews have
         * set the limits.
         */
        private fun updateDurationMinutesView() {
            val mode = mode ?: return
            val hoursDisplayedValues = hoursDisplayedValues ?: return
            val lowestRunTimeMinutes = minBurnTime ?: return
            val minBurnTimeHours = minBurnTimeHours ?: return

            durationMinutesView.displayedValues = defaultMinuteDisplayValues
            durationMinutesView.minValue = 0
            durationMinutesView.maxValue = durationMinutesView.displayedValues.size - 1
            durationMinutesView.value =
                defaultMinuteDisplayValues.indexOf(
                    mode.runTimeMinutesPart.toString().padStart(2, '0')
                )

            // Reads the label at the hour picker's current index, not the index itself.
            val displayedHours = hoursDisplayedValues[durationHoursView.value]
            val selectedHour = displayedHours.toInt()

            Timber.i("updateDurationMinutesView(): selectedHour = $selectedHour")

            // At the lowest or highest hour only part of the minute choices are allowed
            if (selectedHour == minBurnTimeHours) {
                val hoursAsMinutes = minBurnTimeHours * 60
                // With a shortest burn time of 190 minutes and 3 lowest hours, this is 10, which
                // is index 1, so the choices become "10" to "50".
                val lowestMinutesPartRemainder = lowestRunTimeMinutes - hoursAsMinutes
                Timber.d("updateDurationMinutesView(): lowestMinutesPartRemainder = $lowestMinutesPartRemainder")

                val lowestMinutesValue = defaultMinuteDisplayValues.indexOf(
                    lowestMinutesPartRemainder.toString().padStart(2, '0')
                )

                val newMinuteDisplayValues = defaultMinuteDisplayValues.copyOfRange(
                    lowestMinutesValue, defaultMinuteDisplayValues.size
                )

                Timber.d("updateDurationMinutesView(): newMinuteDisplayValues = ${newMinuteDisplayValues.joinToString()}")
                Timber.d("updateDurationMinutesView(): mode.runTimeMinutesPart = ${mode.runTimeMinutesPart}")

                minuteDisplayValues = newMinuteDisplayValues

                val currentValue = newMinuteDisplayValues.indexOf(
                    mode.runTimeMinutesPart.toString().padStart(2, '0')
                )

                Timber.d("updateDurationMinutesView(): currentValue = $currentValue | ${mode.runTimeMinutesPart}")

                // The range is narrowed before the shorter label array is set, so the picker never
                // indexes past its end.
                durationMinutesView.minValue = 0
                durationMinutesView.maxValue = newMinuteDisplayValues.size - 1
                durationMinutesView.displayedValues = newMinuteDisplayValues
                durationMinutesView.value = currentValue

            } else if (selectedHour == maxBurnTimeHours) {
                val maxLeftOverMinutes = maxLeftOverMinutes
                val maxMinutesValue = defaultMinuteDisplayValues.indexOf(
                    maxLeftOverMinutes.toString().padStart(2, '0')
                )
                durationMinutesView.maxValue = if (maxMinutesValue >= 0) {
                    maxMinutesValue
                } else {
                    5
                }
            }
        }

        /**
         * Stores the new reflex flag in the mode, clamps the run time if needed, rebuilds the row
         * for the new limits and reports the change.
         */
        private fun onReflexChanged(reflexEnabled: Boolean) {
            val mode = mode ?: return
            // A programmatic set that matches the mode, as in updateViews, is not a change.
            if (mode.reflexEnabled == reflexEnabled) return
            mode.reflexEnabled = reflexEnabled

            // With reflex on, an enabled mode runs at least REFLEX_MINIMUM_RUNTIME minutes. A
            // disabled one stays at 0.
            if (mode.reflexEnabled && (mode.runTime in 1 until Lumens.REFLEX_MINIMUM_RUNTIME)) {
                Timber.d("onReflexChanged(): Clamping run time to 3h for reflex")
                mode.runTime = Lumens.REFLEX_MINIMUM_RUNTIME
                // The clamped run time is reported before the reflex change.
                changeListener?.onModeRunTimeChanged(mode.mode, mode.runTime)
            }

            // The views are rebuilt before notifying, so the pickers already show the clamped
            // time within the bounds for the new reflex setting.
            bind(mode)

            changeListener?.onModeReflexChanged(mode.mode, reflexEnabled)
        }

        /**
         * Turning a mode on raises its run time to at least the shortest allowed, keeping a longer
         * one: with a minimum of 190, 0 becomes 190 and 240 stays 240. Turning it off sets 0.
         */
        private fun onEnabledChanged(enabled: Boolean) {
            Timber.d("onEnabledChanged() called with: enabled = [$enabled]")
            val mode = mode ?: return
            // Does nothing until bind has worked out the shortest run time.
            val lowestRunTime = minBurnTime ?: return


            val newRunTime = if (enabled) {
                max(mode.runTime, lowestRunTime)
            } else {
                0
            }

            // No change means no notice; this keeps the switch set in updateViews silent.
            if (newRunTime == mode.runTime) {
                return
            }

            mode.runTime = newRunTime
            changeListener?.onModeRunTimeChanged(mode.mode, newRunTime)
            updateModeEnabledView()
            updateBurnTimeView()
            updateLumensView()
        }

        /**
         * A mode that is off hides its summary and arrow, keeping their space, blocks header and
         * arrow clicks, and closes its panel with the saved state set to closed.
         */
        private fun updateModeEnabledView() {
            val mode = mode ?: return
            val enabled = mode.runTime != 0
            burnTimeView.visibility = if (enabled) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }

            lumensView.visibility = if (enabled) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }

            expandButton.visibility = if (enabled) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }

            headerView.isEnabled = enabled
            expandButton.isEnabled = enabled

            if (!enabled) {
                expandButton.rotation = 0f
                panelView.setExpanded(false)
                expandState.put(adapterPosition, false)
            } else {
                val panelClosed = !expandState.get(adapterPosition)
                // The panel listener animates this alpha, so it is set again here to match the
                // saved state.
                burnTimeView.alpha = if (panelClosed) 1f else 0f
            }
        }
    }

    companion object {
        /**
         * Animates the view's rotation between two angles over 300 ms, using an interpolator from
         * the expandable-layout library; both panel callbacks share it.
         */
        fun createRotateAnimator(target: View, from: Float, to: Float): ObjectAnimator {
            val animator = ObjectAnimator.ofFloat(target, "rotation", from, to)
            animator.duration = 300
            animator.interpolator = Utils.createInterpolator(8)
            return animator
        }
    }

    /**
     * mode is the mode's Int id; run times are in minutes, with 0 meaning the mode is off.
     */
    interface ChangeListener {
        fun onModeRunTimeChanged(mode: Int, runTimeMinutes: Int)
        fun onModeReflexChanged(mode: Int, reflexEnabled: Boolean)
    }
}
