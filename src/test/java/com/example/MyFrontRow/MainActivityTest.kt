/*
 * Checks MainActivity's choice of widget service under Robolectric. Each address list must map to
 * one widget class, and the started service's intent must carry the launch intent's extras
 * unchanged. A launch without the address list must start nothing.
 */
package com.example.MyFrontRow

import android.content.Intent
import com.example.myfrontrowapp.FloatingAudioConductorWidget
import com.example.myfrontrowapp.FloatingAudioWidget
import com.example.myfrontrowapp.FloatingFrontrowApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * setup() runs onCreate, and the returned shadow records the service intents the activity
     * started.
     */
    private fun launch(intent: Intent) = shadowOf(Robolectric.buildActivity(MainActivity::class.java, intent).setup().get())

    @Test
    fun startsTheWidgetThatFitsTheAddressesWithTheExtras() {
        // A non-empty third address picks FloatingFrontrowApp, and otherwise a non-empty second
        // one picks FloatingAudioConductorWidget. Empty strings count as absent, and the
        // one-element list works because MainActivity reads with getOrNull.
        for ((addresses, widget) in listOf(
            listOf("127.0.0.1", "127.0.0.1:8080", "127.0.0.5") to FloatingFrontrowApp::class.java,
            listOf("127.0.0.1", "127.0.0.1:8080", "") to FloatingAudioConductorWidget::class.java,
            listOf("127.0.0.1", "", "") to FloatingAudioWidget::class.java,
            listOf("127.0.0.1") to FloatingAudioWidget::class.java
        )) {
            // MainActivity never reads presetNames or isAudioActiveStatus, but they must still
            // reach the widget because it forwards every extra.
            val intent = Intent().putStringArrayListExtra("IPAdresses", ArrayList(addresses))
                .putStringArrayListExtra("presetNames", arrayListOf("Board"))
                .putExtra("isAudioActiveStatus", true)
            val started = launch(intent).nextStartedService
            assertEquals(widget.name, started.component?.className)
            assertEquals(addresses, started.getStringArrayListExtra("IPAdresses"))
            assertEquals(listOf("Board"), started.getStringArrayListExtra("presetNames"))
            assertEquals(true, started.getBooleanExtra("isAudioActiveStatus", false))
        }
    }

    @Test
    fun startsNothingWithoutAddresses() {
        // There is no IPAdresses extra, so onCreate returns before startService and
        // nextStartedService is null.
        assertNull(launch(Intent(Intent.ACTION_MAIN)).nextStartedService)
    }
}
