/*
 * Checks the floating window each widget service adds. It covers the window's width under narrow
 * and panel screen qualifiers, dragging, closing, maximizing and hiding to an app button. Windows
 * are read from Robolectric's window manager shadow. Every test destroys its started services
 * afterwards, so the next test begins with no windows.
 */
package com.example.myfrontrowapp

import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import com.example.MyFrontRow.MainActivity
import com.example.MyFrontRow.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetWindowTest {

    @After
    fun tearDown() = destroyWidgets()

    /**
     * Density converts dp to the pixel widths the layout params hold, and it follows the
     * qualifiers set by the test.
     */
    private val density get() = RuntimeEnvironment.getApplication().resources.displayMetrics.density

    @Test
    fun eachWidgetAddsItsWindowNarrowAndOnPanels() {
        val widgets = listOf(
            Triple(FloatingAudioWidget::class.java, 420, 210),
            Triple(FloatingAudioConductorWidget::class.java, 600, 300),
            Triple(FloatingFrontrowApp::class.java, 600, 300)
        )
        // mdpi has density 1 and xxhdpi has density 3. For FloatingAudioWidget, the narrow case
        // therefore expects 420 px and the panel case 210 × 3 = 630 px.
        for ((qualifiers, panel) in listOf("w320dp-h470dp-mdpi" to false, "w800dp-h600dp-xxhdpi" to true)) {
            RuntimeEnvironment.setQualifiers(qualifiers)
            for ((widget, narrowWidth, panelWidth) in widgets) {
                startWidget(widget, "127.0.0.1", "", "")
                val window = windows().single()
                val widthDp = if (panel) panelWidth else narrowWidth
                assertEquals("$widget on $qualifiers", (widthDp * density).toInt(), window.layoutParams.width)
                destroyWidgets()
                // Destroying the service must remove its window, or the next windows().single()
                // would fail.
                assertTrue(windows().isEmpty())
            }
        }
    }

    @Test
    fun dragMovesTheWidgetAndCloseStopsIt() {
        val service = startWidget(FloatingAudioWidget::class.java, "127.0.0.1", "", "")
        val floatView = windows().single()
        floatView.touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        // The move is 30 px right and 20 px down from the down point, and the window must shift by
        // the same amount.
        floatView.touch(MotionEvent.ACTION_MOVE, 40f, 30f)
        val params = floatView.layoutParams as WindowManager.LayoutParams
        assertEquals(30 to 20, params.x to params.y)

        floatView.findViewById<View>(R.id.closeWidget).performClick()
        // Close must stop the service itself and remove the window at once, before any looper
        // idle.
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(windows().isEmpty())
        // Posted work runs before the controller's destroy, as it would for a stopped service.
        shadowOf(Looper.getMainLooper()).idle()
        destroyWidgets()
    }

    @Test
    fun maximizeClosesTheWidgetAndOpensTheMainScreen() {
        val service = startWidget(FloatingFrontrowApp::class.java, "127.0.0.1", "", "")
        windows().single().findViewById<View>(R.id.btnMax).performClick()
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(windows().isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        destroyWidgets()
        // The activity start is recorded on the service's shadow, not on an activity's.
        assertEquals(MainActivity::class.java.name, shadowOf(service).nextStartedActivity.component?.className)
    }

    @Test
    fun hideSwapsTheWidgetForTheAppButtonThatBringsItBack() {
        startWidget(FloatingAudioWidget::class.java, "127.0.0.1", "", "")
        val floatView = windows().single()
        // Hiding replaces the widget's window with a lone Button window.
        floatView.findViewById<View>(R.id.btnUpload).performClick()
        val appButton = windows().single() as Button

        appButton.touch(MotionEvent.ACTION_DOWN, 100f)
        appButton.touch(MotionEvent.ACTION_MOVE, 160f)
        // The button's x follows the 60 px horizontal drag from 100 to 160.
        assertEquals(60, (appButton.layoutParams as WindowManager.LayoutParams).x)
        appButton.touch(MotionEvent.ACTION_UP, 160f)
        // An up event that ends a drag must not bring the widget back.
        assertEquals(listOf(appButton), windows())
        val icon = appButton.compoundDrawables[0]
        // The icon is scaled to 45% of its intrinsic size, truncated to whole pixels.
        assertEquals(Rect(0, 0, (icon.intrinsicWidth * 0.45).toInt(), (icon.intrinsicHeight * 0.45).toInt()), icon.bounds)

        appButton.touch(MotionEvent.ACTION_DOWN, 160f)
        // A tap with no move hides the app button and shows the widget window again.
        appButton.touch(MotionEvent.ACTION_UP, 160f)
        assertEquals(View.GONE, appButton.visibility)
        assertTrue(floatView in windows())
    }
}
