package com.example.myfrontrowapp

import android.app.Service
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/** Runs the main looper until the condition holds, failing after the given time. */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

/** The windows that the app's window manager holds now. */
fun windows(): List<View> =
    (shadowOf(RuntimeEnvironment.getApplication().getSystemService(WindowManager::class.java)) as ShadowWindowManagerImpl).views

/**
 * A device on 127.0.0.1:7262 that records each datagram and answers #AUD1 commands with [state],
 * unless [silent].
 */
class FakeAudioDevice : AutoCloseable {
    private val socket = DatagramSocket(7262, InetAddress.getByName("127.0.0.1"))
    val commands = CopyOnWriteArrayList<String>()
    @Volatile var state = "#AUD1[M0,V12];"
    @Volatile var silent = false

    init {
        thread(isDaemon = true) {
            val packet = DatagramPacket(ByteArray(1024), 1024)
            try {
                while (true) {
                    socket.receive(packet)
                    val command = String(packet.data, 0, packet.length)
                    commands += command
                    if (command.startsWith("#AUD1") && !silent) {
                        val reply = state.toByteArray()
                        socket.send(DatagramPacket(reply, reply.size, packet.socketAddress))
                    }
                }
            } catch (e: SocketException) {
                // closed
            }
        }
    }

    override fun close() = socket.close()
}

private val startedWidgets = mutableListOf<ServiceController<*>>()

/** Creates and starts the widget service with the given addresses and further extras. */
fun <T : Service> startWidget(widget: Class<T>, vararg addresses: String, extras: Intent.() -> Unit = {}): T {
    val intent = Intent().putStringArrayListExtra("IPAdresses", arrayListOf(*addresses)).apply(extras)
    return Robolectric.buildService(widget, intent).create().startCommand(0, 1).also { startedWidgets += it }.get()
}

/** Destroys the widgets that were started, as the system does once they are stopped. */
fun destroyWidgets() {
    startedWidgets.forEach { it.destroy() }
    startedWidgets.clear()
}

/** Sends a touch event at the given screen position to the view. */
fun View.touch(action: Int, x: Float, y: Float = 0f) {
    val event = MotionEvent.obtain(0, 0, action, x, y, 0)
    dispatchTouchEvent(event)
    event.recycle()
}
