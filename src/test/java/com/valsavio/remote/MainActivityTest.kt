/*
 * Starts MainActivity from an explicit intent with Bluetooth on. It checks that the activity stays
 * open and that its content is a single empty FrameLayout matching its parent in both directions.
 */
package com.valsavio.remote

import android.content.Intent
import android.view.ViewGroup
import android.widget.FrameLayout
import com.valsavio.remote.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startedByIntentShowsItsLayout() {
        // The adapter is enabled before the activity is built, so its creation sees Bluetooth on.
        Host.bluetoothOn()
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Host.app, MainActivity::class.java)).setup().get()
        // False here means the activity did not close itself during setup.
        assertFalse(activity.isFinishing)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // android.R.id.content holds exactly the views that setContentView added.
        assertEquals(1, content.childCount)
        // activity_main is one empty FrameLayout filling the screen.
        val root = content.getChildAt(0)
        assertEquals(FrameLayout::class.java, root.javaClass)
        assertEquals(0, (root as ViewGroup).childCount)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.layoutParams.width)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.layoutParams.height)
    }
}
