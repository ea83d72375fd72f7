/*
 * Holds the user-facing error strings for an unreachable audio device, Conductor server or both,
 * plus a no-connection message, as compile-time constants.
 */
package com.example.myfrontrowapp

object Constants
{
    const val ERROR_AUDIO_CONDUCTOR_INACTIVE : String = "Cannot communicate with the Audio device and Conductor Server. Please contact your IT admin"
    const val ERROR_AUDIO_INACTIVE : String = "Cannot communicate with the Audio Device. Please contact your IT admin"
    const val ERROR_CONDUCTOR_INACTIVE : String = "Cannot communicate with the Conductor server. Please contact your IT admin"

    const val NETWORK_ERROR_MESSAGE : String = "No Internet Connection. Please try again later!"
}
