/*
 * Shows one standard program's high, medium and low modes for a single device, with each mode's
 * burn time, lumen figure and an optional reflex column. show() puts the device address and
 * program character into the Intent. onCreate resolves the program, passes the address to
 * DeviceViewModel, binds the views and observes the device. Each device update, and each onResume,
 * runs onDeviceUpdated, which stores the reflex flag and per-mode run times in fields and then
 * redraws the three rows from those fields. generateBurnTimeText turns a minute count into an
 * hours-and-minutes label.
 */
package com.valsavio.remote.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import butterknife.BindView
import butterknife.ButterKnife

import com.valsavio.remote.R
import com.valsavio.remote.bluetooth.Device
import com.valsavio.remote.bluetooth.DeviceViewModel
import com.valsavio.remote.programs.Lumens
import com.valsavio.remote.programs.Program
import com.valsavio.remote.programs.StandardPrograms
import com.valsavio.remote.ui.views.AppToolbar

import org.threeten.bp.Duration

import timber.log.Timber

class StandardProgramActivity : AbstractActivity() {

    /**
     * Each view field is filled by ButterKnife.bind in onCreate; reading one before that throws,
     * since they are lateinit.
     */
    @BindView(R.id.standard_program_root)
    lateinit var rootLayout: CoordinatorLayout

    @BindView(R.id.app_toolbar)
    lateinit var toolbar: AppToolbar

    @BindView(R.id.standard_program_mode_header_item_reflex)
    lateinit var reflexHeader: TextView

    @BindView(R.id.standard_program_mode_high_item_burn_time)
    lateinit var highBurnTimeView: TextView

    @BindView(R.id.standard_program_mode_high_item_lumens)
    lateinit var highLumensView: TextView

    @BindView(R.id.standard_program_mode_high_item_reflex)
    lateinit var highReflexView: TextView

    @BindView(R.id.standard_program_mode_high_container)
    lateinit var highContainer: ViewGroup

    @BindView(R.id.standard_program_mode_high_item_name)
    lateinit var highNameView: TextView

    @BindView(R.id.standard_program_mode_medium_item_burn_time)
    lateinit var mediumBurnTimeView: TextView

    @BindView(R.id.standard_program_mode_medium_item_lumens)
    lateinit var mediumLumensView: TextView

    @BindView(R.id.standard_program_mode_medium_item_reflex)
    lateinit var mediumReflexView: TextView

    @BindView(R.id.standard_program_mode_medium_container)
    lateinit var mediumContainer: ViewGroup

    @BindView(R.id.standard_program_mode_medium_item_name)
    lateinit var mediumNameView: TextView

    @BindView(R.id.standard_program_mode_low_item_burn_time)
    lateinit var lowBurnTimeView: TextView

    @BindView(R.id.standard_program_mode_low_item_lumens)
    lateinit var lowLumensView: TextView

    @BindView(R.id.standard_program_mode_low_item_reflex)
    lateinit var lowReflexView: TextView

    @BindView(R.id.standard_program_mode_low_container)
    lateinit var lowContainer: ViewGroup

    @BindView(R.id.standard_program_mode_low_item_name)
    lateinit var lowNameView: TextView

    /**
     * Created on first access and scoped to this activity through ViewModelProviders, so it
     * outlives configuration changes along with the address set in onCreate.
     */
    private val deviceModel: DeviceViewModel by lazy { ViewModelProviders.of(this).get(DeviceViewModel::class.java) }

    /**
     * Assigned only in onCreate, when the Intent holds an address and the program character
     * resolves; onDeviceUpdated reads program.code.
     */
    private lateinit var program: Program

    /**
     * The reflex flag and the three run times keep their last values when an update has no device
     * or product, so that redraw repeats the previous state.
     */
    private var reflexEnabled: Boolean = false

    /**
     * Null means no product has been seen yet, and the matching row is left as the layout drew it;
     * 0 means the mode is disabled.
     */
    private var highRunTime: Int? = null

    private var mediumRunTime: Int? = null

    private var lowRunTime: Int? = null

    companion object {
        val EXTRA_DEVICE = "device_address"
        val EXTRA_PROGRAM = "program"

        /**
         * Only the address and the program character travel in the Intent; onCreate reads them
         * back with getStringExtra and getCharExtra.
         */
        fun show(context: Context, device: Device, program: Char) {
            val intent = Intent(context, StandardProgramActivity::class.java)
            intent.putExtra(EXTRA_DEVICE, device.address)
            intent.putExtra(EXTRA_PROGRAM, program)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val address: String? = intent.getStringExtra(EXTRA_DEVICE)
        if (address != null) {
            // 'Z' is the fallback when the extra is missing. If find returns null for the
            // character, the activity finishes with a toast and returns before any layout is set.
            program = StandardPrograms.find(intent.getCharExtra(EXTRA_PROGRAM, 'Z')) ?: run {
                finishWithToast("Unable to load program")
                return
            }

            // The address is given to the model before the device is observed.
            deviceModel.address.value = address

            setContentView(R.layout.activity_standard_program)
            // Binding has to come before the observer is registered and before onResume, because
            // onDeviceUpdated writes straight into the bound views.
            ButterKnife.bind(this)

            toolbar.title = program.name
            toolbar.subtitle = "Standard Program"
            toolbar.setNavigationOnClickListener {
                onBackPressed()
            }

            deviceModel.device.observe(this, Observer { onDeviceUpdated(it) })
        } else {
            finishWithToast("Unable to determine device")
        }
    }

    override fun onResume() {
        super.onResume()

        // Redraws from the model's current device, which may be null; in that case the stored
        // fields drive the redraw.
        onDeviceUpdated(deviceModel.device.value)
    }

    private fun onDeviceUpdated(device: Device?) {
        Timber.i("onCreate(): device = %s", device)

        if (device != null) {
            val product = device.product

            if (product != null) {
                // Reflex support and run times depend on both the program code and the device's
                // product.
                reflexEnabled = StandardPrograms.isReflexEnabled(program.code, product)

                // A mode without a run time is treated as disabled
                highRunTime = StandardPrograms.runTimeForProgramMode(program.code, product, Program.MODE_HIGH) ?: 0
                mediumRunTime = StandardPrograms.runTimeForProgramMode(program.code, product, Program.MODE_MEDIUM) ?: 0
                lowRunTime = StandardPrograms.runTimeForProgramMode(program.code, product, Program.MODE_LOW) ?: 0
            }
        }

        // The header and all three reflex columns are shown or hidden together.
        if (reflexEnabled) {
            reflexHeader.visibility = View.VISIBLE
            highReflexView.visibility = View.VISIBLE
            mediumReflexView.visibility = View.VISIBLE
            lowReflexView.visibility = View.VISIBLE
        } else {
            reflexHeader.visibility = View.GONE
            highReflexView.visibility = View.GONE
            mediumReflexView.visibility = View.GONE
            lowReflexView.visibility = View.GONE
        }

        // For a run time other than 0 or RUNTIME_SOS, the lumen figure comes from
        // Lumens.burnTimeLumensForProduct with the current reflex flag. Without a device or
        // product, the lumen text is blank.
        highRunTime?.let {
            highBurnTimeView.text = generateBurnTimeText(it)

            // 0 marks a disabled mode
            when (it) {
                // A disabled mode hides its container and greys its texts. Its burn time text is
                // also cleared, because generateBurnTimeText returns null for 0.
                0 -> {
                    highContainer.visibility = View.GONE
                    highLumensView.text = "DISABLED"
                    highLumensView.setTextColor(resources.getColor(R.color.disabled))
                    highBurnTimeView.setTextColor(resources.getColor(R.color.disabled))
                    highNameView.setTextColor(resources.getColor(R.color.disabled))
                }

                // For SOS, the burn time text and the lumen text both read "SOS".
                Program.RUNTIME_SOS -> highLumensView.text = "SOS"
                else -> highLumensView.text = device?.product?.let { product ->
                    Lumens.burnTimeLumensForProduct(product, reflexEnabled, it)
                }?.toString() ?: ""
            }
        }

        // The medium row follows the same rules as the high row, using the medium views.
        mediumRunTime?.let {
            mediumBurnTimeView.text = generateBurnTimeText(it)

            when (it) {
                0 -> {
                    mediumContainer.visibility = View.GONE
                    mediumLumensView.text = "DISABLED"
                    mediumLumensView.setTextColor(resources.getColor(R.color.disabled))
                    mediumBurnTimeView.setTextColor(resources.getColor(R.color.disabled))
                    mediumNameView.setTextColor(resources.getColor(R.color.disabled))
                }

                Program.RUNTIME_SOS -> mediumLumensView.text = "SOS"
                else -> mediumLumensView.text = device?.product?.let { product ->
                    Lumens.burnTimeLumensForProduct(product, reflexEnabled, it)
                }?.toString() ?: ""
            }
        }

        // The low row follows the same rules as the high row, using the low views.
        lowRunTime?.let {
            lowBurnTimeView.text = generateBurnTimeText(it)

            when (it) {
                0 -> {
                    lowContainer.visibility = View.GONE
                    lowLumensView.text = "DISABLED"
                    lowLumensView.setTextColor(resources.getColor(R.color.disabled))
                    lowBurnTimeView.setTextColor(resources.getColor(R.color.disabled))
                    lowNameView.setTextColor(resources.getColor(R.color.disabled))
                }

                Program.RUNTIME_SOS -> lowLumensView.text = "SOS"
                else -> lowLumensView.text = device?.product?.let { product ->
                    Lumens.burnTimeLumensForProduct(product, reflexEnabled, it)
                }?.toString() ?: ""
            }
        }
    }

    /**
     * Null and 0 both give null, which clears the burn time text, and RUNTIME_SOS gives "SOS". Any
     * other value is read as minutes.
     */
    private fun generateBurnTimeText(burnTime: Int?): String? {
        return when (burnTime) {
            null -> null

            0 -> null

            Program.RUNTIME_SOS -> "SOS"

            else -> {
                Timber.i("bind.updateBurnTimeView(): runTime = $burnTime")

                val burnTimeDuration = if (burnTime == 0) Duration.ZERO else Duration.ofMinutes(burnTime.toLong())
                val burnTimeHours = burnTimeDuration.toHours()
                // Keeps only the minutes beyond whole hours. For example, 135 minutes gives 2
                // hours, and 135 % 120 = 15, so the label is "2h 15m". 45 minutes gives 0 hours,
                // takes the else branch and yields "0h 45m". 60 minutes gives "1h 0m".
                val burnTimeMinutes = if (burnTimeHours > 0) burnTimeDuration.toMinutes() % (burnTimeHours * 60) else burnTimeDuration.toMinutes()

                Timber.i("bind(): burnTimeHours = $burnTimeHours")
                Timber.i("bind(): burnTimeMinutes = $burnTimeMinutes")

                // This returns from the function directly rather than yielding a value to the when
                // expression.
                return "${burnTimeHours}h ${burnTimeMinutes}m"
            }
        }
    }
}
