/*
 * Groups the text commands for audio mute, volume and volume query, the intercom and alert
 * requests, and strings of hex digits for home and presets, inside a nested singleton.
 */
package com.example.myfrontrowapp

class DeviceCommands {
    object Commands {
        /**
         * These are var rather than const, so any code that reaches Commands can reassign them at
         * runtime.
         */
        var CMD_MUTE: String = "#AUD1[M+];"
        var CMD_VOLUP: String = "#AUD1[M0,V+];"
        var CMD_VOLDOWN: String = "#AUD1[M0,V-];"
        var CMD_QRYVOL: String = "#AUD1[];"
        var CMD_INTERCOM: String = "#HTP[http://#ipAddress/calypso/conductor/call];"
        var CMD_ALERT: String = "#HTP[http://#ipAddress/calypso/conductor/alert/Send-Help];"
        var CMD_Call_Home: String = "81010604FF"
        var CMD_Call_Preset1: String = "FF010007000008"
        var CMD_Call_Preset2: String = "FF010007000109"
        var CMD_Call_Preset3: String = "FF01000700020A"
        var CMD_Call_Preset4: String = "FF01000700030B"
    }
}
