package com.example.myfrontrowapp

import android.app.Service
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.MyFrontRow.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs the app in its host, Robolectric, outside the plain test run (see README): launches
 * MainActivity with the addresses and preset names given as system properties, starts the widget
 * service that it asks for, runs the main looper for the given seconds, then prints what the
 * widget shows.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetLauncher {

    @Test
    fun run() {
        val intent = Intent(Intent.ACTION_MAIN)
            .putStringArrayListExtra("IPAdresses", ArrayList(System.getProperty("addresses", "127.0.0.1,,").split(",")))
        System.getProperty("presetNames")?.let { intent.putStringArrayListExtra("presetNames", ArrayList(it.split(","))) }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val widget = shadowOf(activity).nextStartedService ?: error("MainActivity started no widget")
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildService(Class.forName(widget.component!!.className) as Class<Service>, widget).create().startCommand(0, 1)

        val deadline = System.currentTimeMillis() + 1000 * System.getProperty("seconds", "40").toLong()
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        println("${widget.component!!.shortClassName} shows:")
        printShown(windows().last())
    }

    private fun printShown(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) println("  ${if (view.id == View.NO_ID) view.javaClass.name else view.resources.getResourceEntryName(view.id)}: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printShown(view.getChildAt(i))
    }
}
