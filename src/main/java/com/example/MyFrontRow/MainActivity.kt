package com.example.MyFrontRow

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.example.myfrontrowapp.FloatingAudioConductorWidget
import com.example.myfrontrowapp.FloatingAudioWidget
import com.example.myfrontrowapp.FloatingFrontrowApp

/**
 * The main screen. Launched with the "IPAdresses" list (audio device host, conductor server
 * address, lesson camera address), it starts the widget that fits them and hands on its extras.
 */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val addresses = intent.getStringArrayListExtra("IPAdresses") ?: return
        val widget = when {
            !addresses.getOrNull(2).isNullOrEmpty() -> FloatingFrontrowApp::class.java
            !addresses.getOrNull(1).isNullOrEmpty() -> FloatingAudioConductorWidget::class.java
            else -> FloatingAudioWidget::class.java
        }
        startService(Intent(this, widget).putExtras(intent))
    }
}
