package com.example.myfrontrowapp

import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.MyFrontRow.R
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import kotlin.concurrent.thread

/**
 * Talks to the audio device over UDP and to the Conductor server over HTTP, and keeps the
 * device's last reported state for the widgets. Network calls run on their own threads.
 */
object SocketUtils {

    @Volatile
    private var audioActive = false

    /** True while the audio device answers. ReceiverThread clears it before each receive. */
    val isAudioActive: Boolean
        get() = audioActive

    @Volatile
    var currentvolMstr: Int = 0

    @Volatile
    var currentMuteState: Boolean = false

    /** The device's state reply, e.g. "#AUD1[M1,V12];" for muted at level 12. */
    private val audioReply = Regex("""#AUD1\[M([01]),V(\d+)];""")
    private const val MIN_REPLY_LENGTH = 13
    private const val RECEIVE_TIMEOUT_MS = 2000
    private const val CONDUCTOR_TIMEOUT_MS = 3000

    fun setAudioActive(active: Boolean) {
        audioActive = active
    }

    /**
     * Sends the command and reads the device's state reply into currentvolMstr and
     * currentMuteState. If no reply comes within the time-out, the device stays inactive.
     */
    fun performAudioOperation(host: String, port: Int, command: String) {
        thread {
            try {
                DatagramSocket().use { socket ->
                    socket.soTimeout = RECEIVE_TIMEOUT_MS
                    val receiver = ReceiverThread(socket, MIN_REPLY_LENGTH, object : ResponseHandler {
                        override fun handleData(data: ByteArray?, len: Int) {
                            val reply = String(data ?: return, 0, len, Charsets.US_ASCII)
                            val match = audioReply.find(reply) ?: return
                            currentMuteState = match.groupValues[1] == "1"
                            currentvolMstr = match.groupValues[2].toInt()
                            setAudioActive(true)
                        }
                    })
                    receiver.start()
                    send(socket, host, port, command)
                    receiver.join()
                }
            } catch (e: IOException) {
                Log.e("SocketUtils", "audio operation failed", e)
            }
        }
    }

    /** Sends the command to the device without waiting for an answer. */
    fun performWidgetOperation(host: String, port: Int, command: String) {
        thread {
            try {
                DatagramSocket().use { send(it, host, port, command) }
            } catch (e: IOException) {
                Log.e("SocketUtils", "widget operation failed", e)
            }
        }
    }

    private fun send(socket: DatagramSocket, host: String, port: Int, command: String) {
        val bytes = command.toByteArray(Charsets.US_ASCII)
        socket.send(DatagramPacket(bytes, bytes.size, InetAddress.getByName(host), port))
    }

    fun showAudioDeviceInactiveErrorMessage(
        context: Context,
        floatView: ViewGroup,
        handler: Handler,
        message: String,
        isAudioActive: Boolean
    ) {
        showErrorMessage(floatView, handler, if (isAudioActive) null else message)
    }

    fun showConductorServerInactiveErrorMessage(
        context: Context,
        floatView: ViewGroup,
        handler: Handler,
        isConductorActive: Boolean,
        isAudioActive: Boolean
    ) {
        val message = when {
            !isConductorActive && !isAudioActive -> Constants.ERROR_AUDIO_CONDUCTOR_INACTIVE
            !isConductorActive -> Constants.ERROR_CONDUCTOR_INACTIVE
            !isAudioActive -> Constants.ERROR_AUDIO_INACTIVE
            else -> null
        }
        showErrorMessage(floatView, handler, message)
    }

    /** Shows the message in the widget's error view, or hides that view when it is null. */
    private fun showErrorMessage(floatView: ViewGroup, handler: Handler, message: String?) {
        handler.post {
            val errorView = floatView.findViewById<TextView>(R.id.errorMessageTextView)
            errorView.text = message
            errorView.visibility = if (message == null) View.GONE else View.VISIBLE
        }
    }

    /**
     * Asks the Conductor server for its status page and calls back on the main thread with true
     * when it answers 200, false otherwise.
     */
    fun checkConductorServerActive(context: Context, conductorIpAddress: String, callback: (Boolean) -> Unit) {
        val mainHandler = Handler(context.mainLooper)
        thread {
            val active = try {
                val connection = URL("http://$conductorIpAddress/calypso/conductor").openConnection() as HttpURLConnection
                connection.connectTimeout = CONDUCTOR_TIMEOUT_MS
                connection.readTimeout = CONDUCTOR_TIMEOUT_MS
                try {
                    connection.responseCode == HttpURLConnection.HTTP_OK
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                Log.e("SocketUtils", "conductor check failed", e)
                false
            }
            mainHandler.post { callback(active) }
        }
    }
}
