/*
 * Walks from the list of synced lights to one light's screen and checks what that screen shows. It
 * checks the toolbar's name and product, the connection status, the battery, and the program list
 * with its sticky section headers. A pull to refresh is then triggered by calling the layout's
 * listener directly. The test checks that the light receives its opening sequence of messages
 * again.
 */
package com.valsavio.remote

import android.bluetooth.BluetoothDevice
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import com.valsavio.remote.light.StandInLight
import com.valsavio.remote.ui.activities.DeviceActivity
import com.valsavio.remote.ui.activities.SyncedDevicesActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LightScreenTest {
    @Test
    fun tapOpensLightScreenAndPullAsksStateAgain() {
        // The light's battery of 64 must appear on the screen as 64%.
        val light = StandInLight("00:11:22:33:44:77", "Shed", productCode = 2).apply { battery = 64 }
        shadowOf(light.device).setBondState(BluetoothDevice.BOND_BONDED)
        Host.found(light)
        val list = Robolectric.buildActivity(SyncedDevicesActivity::class.java).setup().get()
        // Measured and laid out by hand at 1000 by 2000, so that the rows exist as children before
        // one is tapped.
        val rows = list.findViewById<RecyclerView>(R.id.synced_devices_recycler).apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        // Child 0 is the list's header, so child 1 is the first light row.
        rows.getChildAt(1).performClick()
        // The tap only asks for an activity. It is built here from the intent the list recorded.
        val activity = Robolectric.buildActivity(DeviceActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        Host.waitFor("screen refresh") { light.received.count { it == "001" } == 2 && light.completed >= 26 }
        // The title is the toolbar child whose class is exactly LinearLayout. Its first two
        // TextViews hold the light's name and its product name.
        val title = activity.findViewById<ViewGroup>(R.id.app_toolbar).let { t -> (0 until t.childCount).map { t.getChildAt(it) }.first { it.javaClass == LinearLayout::class.java } as ViewGroup }
        assertEquals(listOf("Shed", "Six Pack"), (0..1).map { (title.getChildAt(it) as TextView).text.toString() })
        assertEquals("Connected", activity.findViewById<TextView>(R.id.device_connection_status).text.toString())
        assertEquals("64%", activity.findViewById<TextView>(R.id.device_battery_percentage).text.toString())
        val programs = activity.findViewById<RecyclerView>(R.id.device_available_programs_list).apply { measure(0, 0); layout(0, 0, 1000, 3000) }
        val decoration = programs.getItemDecorationAt(0) as StickyRecyclerHeadersDecoration
        val seen = (0 until programs.childCount).map { i ->
            val child = programs.getChildAt(i)
            // A child has a header only when the layout manager gave it top decoration space. That
            // header's text is then put before the row's name, with a colon.
            val header = if (programs.layoutManager!!.getTopDecorationHeight(child) > 0) (decoration.getHeaderView(programs, i) as TextView).text.toString() + ": " else ""
            header + child.findViewById<TextView>(R.id.program_name).text
        }
        // Each section's first row carries the section name, so three of the four rows are
        // prefixed.
        assertEquals(listOf("Active Program: PGM 3", "User Programs: User PGM 1", "User PGM 2", "Standard Programs: STANDARD PROGRAMS"), seen)
        pullDown(activity.findViewById(R.id.device_refresh_layout))
        // Once at least 39 messages have arrived, the last 13 must equal the first 13, which shows
        // that the pull repeated the opening sequence.
        Host.waitFor("state asked again") { light.received.size >= 39 }
        assertEquals(light.received.take(13), light.received.takeLast(13))
    }

    /** The pull gesture ends in the layout's listener; Robolectric does not run the spinner animation that calls it. */
    private fun pullDown(layout: SwipeRefreshLayout) =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}
