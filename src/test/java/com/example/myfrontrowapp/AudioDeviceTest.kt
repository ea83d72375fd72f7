package com.example.myfrontrowapp

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.example.MyFrontRow.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioDeviceTest {

    private val device = FakeAudioDevice()

    @After
    fun tearDown() {
        destroyWidgets()
        // Each test makes a new device bound to the same fixed port, so it must be closed here for
        // the next test to bind 7262.
        device.close()
    }

    /**
     * Gives the drawable resource that the mute button's current image was created from.
     */
    private fun View.muteIcon() = shadowOf(findViewById<ImageButton>(R.id.unMute).drawable).createdFromResId

    @Test
    fun displayShowsTheLevelAndDimsWhenMuted() {
        device.state = "#AUD1[M1,V17];"
        startWidget(FloatingAudioWidget::class.java, "127.0.0.1", "", "")
        val floatView = windows().single()
        val volume = floatView.findViewById<TextView>(R.id.volumeTextView)
        // The value 17 comes from the "#AUD1[M1,V17];" reply. A muted reply must also dim the
        // level to alpha 0.5.
        waitUntil { volume.text.toString() == "17" && volume.alpha == 0.5f }
        assertEquals(R.drawable.mute, floatView.muteIcon())
        // The widget's first datagram must be the bare query, which asks for the state without
        // changing it.
        assertEquals("#AUD1[];", device.commands.first())
    }

    @Test
    fun buttonsSendTheirCommandsAndTheDisplayFollows() {
        startWidget(FloatingAudioConductorWidget::class.java, "127.0.0.1", "", "")
        val floatView = windows().single()
        val volume = floatView.findViewById<TextView>(R.id.volumeTextView)
        // Waits for the answer to the start query, using the fake's default state of level 12 and
        // unmuted.
        waitUntil { volume.text.toString() == "12" && SocketUtils.isAudioActive }

        for ((button, command, state) in listOf(
            Triple(R.id.upButton, "#AUD1[M0,V+];", "#AUD1[M0,V13];"),
            Triple(R.id.downButton, "#AUD1[M0,V-];", "#AUD1[M0,V12];"),
            Triple(R.id.unMute, "#AUD1[M+];", "#AUD1[M1,V12];")
        )) {
            // The state is set before the click, so the device answers the button's command with
            // the new state.
            device.state = state
            floatView.findViewById<View>(button).performClick()
            waitUntil { command in device.commands }
            // substring(10, 12) takes the two level digits. In "#AUD1[M0,V13];", characters 10 and
            // 11 are "13".
            waitUntil { volume.text.toString() == state.substring(10, 12) && SocketUtils.isAudioActive }
        }
        waitUntil { volume.alpha == 0.5f }
        assertEquals(R.drawable.mute, floatView.muteIcon())
    }

    @Test
    fun errorMessageShowsWhileTheDeviceIsSilent() {
        device.silent = true
        startWidget(FloatingAudioWidget::class.java, "127.0.0.1", "", "") {
            putExtra("isAudioActiveStatus", true)
        }
        val error = windows().single().findViewById<TextView>(R.id.errorMessageTextView)
        // The isAudioActiveStatus start extra keeps the message hidden until the silent device has
        // been noticed.
        waitUntil { error.visibility == View.GONE }
        // SocketUtils waits up to 2000 ms for each reply, so the message can take several seconds
        // to appear.
        waitUntil(8000) { error.visibility == View.VISIBLE }
        // This is the text showConductorServerInactiveErrorMessage picks when both flags are
        // false. No conductor address or isConductorActiveStatus extra is given.
        assertEquals(Constants.ERROR_AUDIO_CONDUCTOR_INACTIVE, error.text.toString())

        device.silent = false
        waitUntil(8000) { error.visibility == View.GONE }
    }
}
