/*
 * Drives CoordinatePickerActivity under Robolectric and checks the result it hands back. open()
 * starts the picker with optional starting-coordinate extras, and button() finds a button in the
 * bottom row by its label. Each test then taps the overlay, changes window focus or presses a
 * button, and reads the result code and the x and y extras of the result intent.
 */
package com.example.autohelper

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoordinatePickerTest {

    /**
     * Each pair becomes an Int extra on the launch intent, and setup() runs the activity through
     * create, start and resume.
     */
    private fun open(vararg extras: Pair<String, Int>) = Robolectric.buildActivity(
        CoordinatePickerActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), CoordinatePickerActivity::class.java).apply {
            extras.forEach { (k, v) -> putExtra(k, v) }
        }).setup()

    private fun Activity.button(text: String): View {
        // The button row is taken as the third child of the layout root, and single() throws when
        // no button, or more than one, has the text.
        val buttons = (contentRoot() as ViewGroup).getChildAt(2) as ViewGroup
        return (0 until buttons.childCount).map { buttons.getChildAt(it) as Button }.single { it.text == text }
    }

    @Test
    fun tapMovesTheMarkerAndConfirmReturnsIt() {
        val picker = open(CoordinatePickerActivity.EXTRA_CURRENT_X to 100, CoordinatePickerActivity.EXTRA_CURRENT_Y to 200).get()
        val overlay = (picker.contentRoot() as ViewGroup).getChildAt(0)
        // A down event at (300, 400) replaces the starting (100, 200), so the confirmed result
        // must carry 300 and 400.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300f, 400f, 0))

        picker.button("确定").performClick()
        assertEquals(CoordinatePickerActivity.RESULT_PICKED, shadowOf(picker).resultCode)
        assertEquals(300, shadowOf(picker).resultIntent.getIntExtra(CoordinatePickerActivity.EXTRA_X, -1))
        assertEquals(400, shadowOf(picker).resultIntent.getIntExtra(CoordinatePickerActivity.EXTRA_Y, -1))
    }

    @Test
    fun noPointCancelsUntilFocusCentersIt() {
        // With no starting extras and no window focus yet, there is no point, so confirming
        // cancels.
        val picker = open().get()
        picker.button("确定").performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)

        val again = open()
        // Gaining focus puts the point at the overlay's center, so the returned x is half the
        // overlay's width.
        again.windowFocusChanged(true)
        val overlay = (again.get().contentRoot() as ViewGroup).getChildAt(0)
        again.get().button("确定").performClick()
        assertEquals(CoordinatePickerActivity.RESULT_PICKED, shadowOf(again.get()).resultCode)
        assertEquals(overlay.width / 2, shadowOf(again.get()).resultIntent.getIntExtra(CoordinatePickerActivity.EXTRA_X, -1))

        val third = open(CoordinatePickerActivity.EXTRA_CURRENT_X to 5, CoordinatePickerActivity.EXTRA_CURRENT_Y to 6).get()
        // The cancel button cancels even when a starting point was given.
        third.button("取消").performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(third).resultCode)
    }
}
