/*
 * Tests the intercom, alert and camera buttons of the conductor widgets, and SocketUtils'
 * Conductor check and error message. The button tests read widget output as datagrams at
 * FakeAudioDevice, including #HTP commands that carry Conductor URLs, so they need no HTTP server.
 * Only conductorCheckAnswersTrueOnlyFor200 runs a real HttpServer, on a free port.
 */
package com.example.myfrontrowapp

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.example.MyFrontRow.R
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ConductorTest {

    private val device = FakeAudioDevice()

    @After
    fun tearDown() {
        destroyWidgets()
        device.close()
    }

    /**
     * Starts a widget marked audio- and conductor-active through its start extras. It returns the
     * widget's only window once the device has answered.
     */
    private fun startActive(widget: Class<out android.app.Service>, vararg addresses: String): View {
        startWidget(widget, *addresses) {
            putExtra("isAudioActiveStatus", true)
            putExtra("isConductorActiveStatus", true)
        }
        // ReceiverThread clears the flag while a query waits, so the start's queries get time to finish.
        Thread.sleep(300)
        waitUntil { SocketUtils.isAudioActive }
        return windows().single()
    }

    @Test
    fun intercomAndAlertSendTheirCommandsOnTheSecondTapThenFallBack() {
        val crashes = CopyOnWriteArrayList<Throwable>()
        // Exceptions on background threads would not fail the test by themselves. They are
        // collected instead, and the default handler is reset before the list is asserted empty.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        for (widget in listOf(FloatingAudioConductorWidget::class.java, FloatingFrontrowApp::class.java)) {
            // Clearing the list makes each widget's pass check only its own sends.
            device.commands.clear()
            val floatView = startActive(widget, "127.0.0.1", "127.0.0.1:8080", "")
            val intercom = floatView.findViewById<Button>(R.id.intercomButton)
            val alert = floatView.findViewById<Button>(R.id.alertButton)
            // Each button needs two taps: the first asks for confirmation and the second sends.
            // The labels must change at once, without idling the looper.
            intercom.performClick()
            assertEquals("Call Office?", intercom.text.toString())
            intercom.performClick()
            assertEquals("Calling...", intercom.text.toString())
            alert.performClick()
            assertEquals("Confirm?", alert.text.toString())
            alert.performClick()
            assertEquals("Alert Sent!", alert.text.toString())

            waitUntil { "#HTP[http://127.0.0.1:8080/calypso/conductor/call];" in device.commands }
            waitUntil { "#HTP[http://127.0.0.1:8080/calypso/conductor/alert/Send-Help];" in device.commands }
            // The labels return to their idle texts only after a delay, hence the 7000 ms limit.
            waitUntil(7000) { intercom.text.toString() == "Intercom" && alert.text.toString() == "Alert" }
            // Destroying the widget inside the loop leaves windows().single() to find only the
            // next widget's window.
            destroyWidgets()
        }
        Thread.setDefaultUncaughtExceptionHandler(null)
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun intercomAndAlertDoNothingWhileTheConductorIsUnreachable() {
        // There is no isConductorActiveStatus extra and nothing in the test listens on port 8080,
        // so the widget must treat the Conductor as down.
        startWidget(FloatingFrontrowApp::class.java, "127.0.0.1", "127.0.0.1:8080", "127.0.0.5") {
            putExtra("isAudioActiveStatus", true)
        }
        val floatView = windows().single()
        val error = floatView.findViewById<TextView>(R.id.errorMessageTextView)
        waitUntil { SocketUtils.isAudioActive && error.visibility == View.VISIBLE }
        assertEquals(Constants.ERROR_CONDUCTOR_INACTIVE, error.text.toString())

        floatView.findViewById<Button>(R.id.intercomButton).performClick()
        floatView.findViewById<Button>(R.id.alertButton).performClick()
        assertEquals("Intercom", floatView.findViewById<Button>(R.id.intercomButton).text.toString())
        assertEquals("Alert", floatView.findViewById<Button>(R.id.alertButton).text.toString())
        // Gives any background send time to arrive before asserting that no #HTP datagram was
        // sent.
        Thread.sleep(200)
        assertTrue(device.commands.none { it.startsWith("#HTP") })
    }

    @Test
    fun cameraButtonsMoveTheLessonCameraAndPresetNamesLabelThem() {
        // There is no conductor address. The third address is the lesson camera, and only two
        // preset names are given.
        startWidget(FloatingFrontrowApp::class.java, "127.0.0.1", "", "127.0.0.5") {
            putStringArrayListExtra("presetNames", arrayListOf("Board", "Desk"))
        }
        val floatView = windows().single()
        val presets = listOf(R.id.preset1Button, R.id.preset2Button, R.id.preset3Button)
            .map { floatView.findViewById<Button>(it) }
        // The third button keeps its default label, Preset-3, because presetNames has only two
        // entries.
        assertEquals(listOf("Board", "Desk", "Preset-3"), presets.map { it.text.toString() })

        floatView.findViewById<View>(R.id.cameraButton).performClick()
        presets[1].performClick()
        // Both strings must arrive as datagrams at the device naming camera address 127.0.0.5.
        // Their order is not checked.
        waitUntil { "#NET[F2,I127.0.0.5,P1259,T2,'81010604FF'];" in device.commands }
        waitUntil { "#NET[F2,I127.0.0.5,P1259,T2,'FF010007000109'];" in device.commands }
    }

    @Test
    fun conductorCheckAnswersTrueOnlyFor200() {
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/calypso/conductor") { exchange ->
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/calypso/conductor") 200 else 404, -1)
            exchange.close()
        }
        server.start()
        val port = server.address.port
        try {
            val app = RuntimeEnvironment.getApplication()
            val answers = mutableMapOf<String, Boolean>()
            // The cases are the status path, a path answering 404, a closed port, an empty host
            // and an unparsable address. Every one must call back, and only the first with true.
            for (address in listOf("127.0.0.1:$port", "127.0.0.1:$port/missing", "127.0.0.1:1", "", "bad address")) {
                SocketUtils.checkConductorServerActive(app, address) { answers[address] = it }
            }
            // The callbacks are posted to the main looper, which waitUntil runs, so answers is
            // only written on this thread.
            waitUntil(10000) { answers.size == 5 }
            assertEquals(mapOf("127.0.0.1:$port" to true), answers.filterValues { it })
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun errorMessageFollowsBothFlags() {
        val app = RuntimeEnvironment.getApplication()
        // A detached inflated layout is enough, since the method only looks up
        // errorMessageTextView and posts to the handler.
        val floatView = LayoutInflater.from(app).inflate(R.layout.audioconductor_layout, null) as ViewGroup
        val error = floatView.findViewById<TextView>(R.id.errorMessageTextView)
        val handler = Handler(Looper.getMainLooper())
        for ((flags, message) in listOf(
            (false to false) to Constants.ERROR_AUDIO_CONDUCTOR_INACTIVE,
            (false to true) to Constants.ERROR_CONDUCTOR_INACTIVE,
            (true to false) to Constants.ERROR_AUDIO_INACTIVE,
            (true to true) to null
        )) {
            // flags.first is the conductor flag and flags.second the audio flag.
            SocketUtils.showConductorServerInactiveErrorMessage(app, floatView, handler, flags.first, flags.second)
            // A condition that is always true just idles the main looper once, so the posted
            // update runs.
            waitUntil { true }
            // A hidden view is mapped to null to match the case where both are active.
            assertEquals(message, if (error.visibility == View.VISIBLE) error.text.toString() else null)
        }
    }
}
