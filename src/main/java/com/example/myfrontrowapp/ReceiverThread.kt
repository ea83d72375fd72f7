/*
 * Runs a blocking UDP receive loop on its own thread and hands the first datagram of at least
 * minLen bytes to a ResponseHandler, then stops. Shorter datagrams are ignored and the loop waits
 * again, while an IOException ends the loop. SocketUtils.setAudioActive(false) is called before
 * every receive.
 */
package com.example.myfrontrowapp

import android.util.Log
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket

internal class ReceiverThread(
    private val socket: DatagramSocket,
    private val minLen: Int,
    private val response: ResponseHandler
) : Thread() {

    /**
     * Datagrams longer than 1024 bytes are cut to this size, and the handler receives this whole
     * buffer along with the received length.
     */
    private val buf = ByteArray(1024)
    private val packet: DatagramPacket = DatagramPacket(buf, buf.size)
    private var listening = true

    override fun run() {
        while (listening) {
            try
            {
                SocketUtils.setAudioActive(false)
                socket.receive(packet)
                val length = packet.length
                if (length >= minLen) {
                        Log.d("packet ReceiverThread",packet.data.toString())
                        Log.d("packet ReceiverThread",length.toString())
                        response.handleData(packet.data, length)
                        listening = false
                        interrupt()
                    }
                }
            catch (e: IOException) {
                listening = false
                interrupt()
                e.printStackTrace()
            }
        }
    }
}
