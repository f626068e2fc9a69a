/*
 * Checks renaming a light from its screen's toolbar title. Tapping the title's container opens a
 * name dialog, and confirming sends the new name to the light and updates the title. It then
 * checks that typed text survives a pause and resume, and that a dialog rebuilt by recreate
 * closes. The controller from Host.start is kept for the pause and resume.
 */
package com.valsavio.remote

import android.bluetooth.BluetoothDevice
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.valsavio.remote.light.StandInLight
import com.valsavio.remote.ui.activities.DeviceActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RenameTest {
    @Test
    fun tappingTitleRenamesTheLight() {
        val light = StandInLight("00:11:22:33:44:99", "Porch")
        shadowOf(light.device).setBondState(BluetoothDevice.BOND_BONDED)
        val screen = Host.start(DeviceActivity::class.java) { DeviceActivity.show(it, Host.found(light)) }
        val activity = screen.get()
        Host.waitFor("the screen's refresh") { light.completed >= 26 }
        val toolbar = activity.findViewById<Toolbar>(R.id.app_toolbar)
        // The title box is the toolbar child whose class is exactly LinearLayout. Its first
        // TextView shows the name.
        val titleBox = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it.javaClass == LinearLayout::class.java } as LinearLayout
        val title = titleBox.getChildAt(0) as TextView
        assertEquals("Porch", title.text.toString())
        titleBox.performClick()
        // The safe call covers the time before any dialog exists.
        Host.waitFor("name dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.dialog_edit_text_input)!!.setText("Garage")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The title is checked only after the name message has reached the light.
        Host.waitFor("new name sent") { light.received.contains("002Garage") }
        Host.waitFor("title shows the new name") { title.text.toString() == "Garage" }

        // Text typed before the user switches away briefly is still there on return.
        titleBox.performClick()
        // This must be a different dialog object from the first, which shows that each tap builds
        // a new dialog.
        Host.waitFor("name dialog again") { ShadowDialog.getLatestDialog().let { it !== dialog && it.isShowing } }
        val input = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.dialog_edit_text_input)
        input.setText("Shed")
        // Pausing then resuming, as when the user briefly switches away, does not rebuild the
        // activity.
        screen.pause().resume()
        assertEquals("Shed", input.text.toString())

        // Rotated while the dialog shows: the rebuilt dialog, which has lost its callback, closes.
        activity.recreate()
        Host.waitFor("the rebuilt dialog closed") { !ShadowDialog.getLatestDialog().isShowing }
    }
}
