/*
 * Runs a floating volume-control panel as an overlay window owned by a service. onCreate picks a
 * layout by screen width, adds it to the window manager, wires the drag and button listeners and
 * starts a repeating six-second poll, while onStartCommand supplies the addresses the commands go
 * to. Each button sends a command through SocketUtils and then re-queries the volume, and
 * updateVolumeData redraws the label and mute icon from the values SocketUtils holds. The poll can
 * fire before onStartCommand has run, in which case host is still empty.
 */
package com.example.myfrontrowapp

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.example.MyFrontRow.MainActivity
import com.example.MyFrontRow.R
import java.util.Timer
import java.util.TimerTask

/**
 * Removing floatView from two places is tolerated by catching IllegalArgumentException in
 * onDestroy.
 */
class FloatingAudioWidget : Service() {

    private var LAYOUT_TYPE: Int? = null
    private lateinit var windowManager: WindowManager
    private lateinit var floatWindowLayoutParams: WindowManager.LayoutParams
    private lateinit var floatView: ViewGroup
    private lateinit var btnIncrement: ImageButton
    private lateinit var btnDecrement: ImageButton
    private lateinit var btnMax: ImageButton
    private lateinit var btnUnMute: ImageButton
    private lateinit var closeWidget: ImageButton
    private lateinit var btnUpload: ImageButton
    /**
     * Set to false once the panel is swapped for the dynamic button.
     */
    private var isWidgetVisible: Boolean = true
    private lateinit var dynamicButton: Button
    private lateinit var volumeTextView: TextView
    /**
     * Cancelled in onDestroy.
     */
    var volumeDataTimerInstance: Timer? = null
    /**
     * host, conductorIpAddress and ipAddress come from positions 0, 1 and 2 of the IPAdresses
     * extra.
     */
    var host: String = ""
    var conductorIpAddress: String = ""
    var ipAddress: String = ""
    /**
     * Passed with every command this service sends.
     */
    val port: Int = 7262
    val lessoncamPort: Int = 1259
    /**
     * Bound to the main looper so posted blocks can touch views, which timer threads must not do.
     */
    val handler = Handler(Looper.getMainLooper())
    private var isAudioActive: Boolean = true

    var initialX: Int = 0
    var initialY: Int = 0
    var initialTouchX: Float = 0f
    var initialTouchY: Float = 0f
    private var isDragging: Boolean = false

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * onCreate has already run when this is called, so floatView is ready for the error message
     * below.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY restarts can deliver a null intent, which skips this whole block.
        intent?.apply {
            getStringArrayListExtra("IPAdresses")?.let {
                // A short list leaves the missing addresses as empty strings rather than throwing.
                host = it.getOrNull(0) ?: ""
                conductorIpAddress = it.getOrNull(1) ?: ""
                ipAddress = it.getOrNull(2) ?: ""
                SocketUtils.performAudioOperation(
                    host,
                    port,
                    DeviceCommands.Commands.CMD_QRYVOL
                )
                updateVolumeData()
            }
            // With no extra present this defaults to false, so the inactive message is shown.
            isAudioActive = getBooleanExtra("isAudioActiveStatus", false)
            SocketUtils.showAudioDeviceInactiveErrorMessage(
                applicationContext,
                floatView,
                handler,
                Constants.ERROR_AUDIO_CONDUCTOR_INACTIVE,
                isAudioActive
            )
        }
        // Asks the system to recreate the service if it is killed.
        return START_STICKY
    }

    override fun onCreate() {
        super.onCreate()

        val displayMetrics = resources.displayMetrics
        val density = displayMetrics.density

        // Inflate the floating view layout we created
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val screenResolution = displayMetrics.widthPixels
        var customWidth = 0
        var customHeight = 0
        Log.d("Screen Resolution ", "${displayMetrics.widthPixels} * ${displayMetrics.heightPixels}")
        // For example, a width of 2400 px selects the panel layout at 210 by 215 dp, and 1080 px
        // selects the other layout at 420 by 430 dp.
        if (screenResolution > 2000) {
            floatView = inflater.inflate(R.layout.audio_layout_for_pannel, null) as ViewGroup
            customWidth = 210
            customHeight = 215
        } else {
            floatView = inflater.inflate(R.layout.audio_layout, null) as ViewGroup
            customWidth = 420
            customHeight = 430
        }

        btnIncrement = floatView.findViewById(R.id.upButton)
        btnDecrement = floatView.findViewById(R.id.downButton)
        btnMax = floatView.findViewById(R.id.btnMax)
        closeWidget = floatView.findViewById(R.id.closeWidget)
        btnUpload = floatView.findViewById(R.id.btnUpload)
        btnUnMute = floatView.findViewById(R.id.unMute)
        volumeTextView = floatView.findViewById(R.id.volumeTextView)

        // Setup timer for volume data fetching
        volumeDataTimerInstance = Timer()
        volumeDataTimerInstance?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // Skips polling while the panel is detached, as after upload or close, but the
                // timer keeps running until onDestroy.
                if (floatView.isAttachedToWindow) {
                    SocketUtils.performAudioOperation(
                        host,
                        port,
                        DeviceCommands.Commands.CMD_QRYVOL
                    )
                    updateVolumeData()
                    // Shows or clears the inactive message 300 ms after the query, reading
                    // SocketUtils.isAudioActive rather than the service's own flag.
                    object : TimerTask() {
                        override fun run() {
                            handler.post {
                                SocketUtils.showAudioDeviceInactiveErrorMessage(
                                    applicationContext,
                                    floatView,
                                    handler,
                                    Constants.ERROR_AUDIO_CONDUCTOR_INACTIVE,
                                    SocketUtils.isAudioActive
                                )
                            }
                        }
                    }.let { Timer().schedule(it, 300) }
                }
            }
        }, 0, 6 * 1000)  // Check the volume every 6 seconds

        // The overlay type needs the draw-over-other-apps permission on recent Android versions.
        LAYOUT_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY

        // Set layout parameters for the floating widget
        floatWindowLayoutParams = WindowManager.LayoutParams(
            (customWidth * density).toInt(),
            (customHeight * density).toInt(),
            LAYOUT_TYPE!!,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            // With centre gravity, x and y are offsets from the screen centre, so 0,0 starts the
            // panel in the middle.
            gravity = Gravity.CENTER
            x = 0
            y = 0
        }

        // Add the view to the window
        windowManager.addView(floatView, floatWindowLayoutParams)

        // Set touch listener to handle widget drag
        floatView.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Stores the finger's offset from the window position so the panel does not
                    // jump under the finger. For example, with x at 0 and rawX at 500 the offset
                    // is 500, and a move to 560 gives x = 60.
                    initialTouchX = event.rawX - floatWindowLayoutParams.x
                    initialTouchY = event.rawY - floatWindowLayoutParams.y
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    Log.d("Motion", " X: ${floatWindowLayoutParams.x} , Y: ${floatWindowLayoutParams.y}")
                    Log.d("RAW Motion", " event.rawX: ${event.rawX} , event.rawY: ${event.rawY}")
                    floatWindowLayoutParams.x = (event.rawX - initialTouchX).toInt()
                    floatWindowLayoutParams.y = (event.rawY - initialTouchY).toInt()
                    windowManager.updateViewLayout(floatView, floatWindowLayoutParams)
                    true
                }
                else -> false
            }
        }


        // Set up listeners for widget buttons
        btnMax.setOnClickListener {
            // Stopping the service leads to onDestroy, whose second removeView of floatView ends
            // in the catch.
            stopSelf()
            windowManager.removeView(floatView)
            // Open MainActivity when the maximize button is clicked
            val intent = Intent(this, MainActivity::class.java)
            // NEW_TASK is needed because the activity is started from a service, not from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)  // Add flags
            startActivity(intent)
        }

        btnUpload.setOnClickListener {
            // The layout parameters and the panel are handed to DynamicButtonUtil, and the
            // returned button is kept so that onDestroy can remove it.
            windowManager.removeView(floatView)
            isWidgetVisible = false
            dynamicButton = DynamicButtonUtil.createDynamicButton(
                applicationContext,
                windowManager,
                floatWindowLayoutParams,
                floatView
            )
        }

        btnIncrement.setOnClickListener {
            // Clicks do nothing while SocketUtils reports the audio device inactive.
            if (SocketUtils.isAudioActive) {
                SocketUtils.performWidgetOperation(host, port, DeviceCommands.Commands.CMD_VOLUP)
                // Waits 100 ms after sending before querying, and updateVolumeData adds another
                // 100 ms before redrawing, so the label updates about 200 ms after the click.
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        SocketUtils.performAudioOperation(
                            host,
                            port,
                            DeviceCommands.Commands.CMD_QRYVOL
                        )
                        updateVolumeData()
                    }
                }, 100)
            }
        }

        btnDecrement.setOnClickListener {
            if (SocketUtils.isAudioActive) {
                // Shows the last known value at once, before the decrement is sent.
                volumeTextView.setText(SocketUtils.currentvolMstr.toString())
                SocketUtils.performWidgetOperation(host, port, DeviceCommands.Commands.CMD_VOLDOWN)
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        SocketUtils.performAudioOperation(
                            host,
                            port,
                            DeviceCommands.Commands.CMD_QRYVOL
                        )
                        updateVolumeData()
                    }
                }, 100)
            }
        }

        btnUnMute.setOnClickListener {
            if (SocketUtils.isAudioActive) {
                // The same command toggles mute; the icon follows the reported currentMuteState,
                // not the click.
                SocketUtils.performWidgetOperation(host, port, DeviceCommands.Commands.CMD_MUTE)
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        SocketUtils.performAudioOperation(
                            host,
                            port,
                            DeviceCommands.Commands.CMD_QRYVOL
                        )
                        updateVolumeData()
                    }
                }, 100)
            }
        }

        closeWidget.setOnClickListener {
            stopSelf()
            windowManager.removeView(floatView)
        }
    }

    /**
     * Removes the dynamic button only when removing floatView fails, which is the case after an
     * upload click has already taken floatView off the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        volumeDataTimerInstance?.cancel()
        stopSelf()
        try {
            windowManager.removeView(floatView)
        } catch (e: IllegalArgumentException) {
            Log.e("Remove Views", "view not found")
            try {
                if (::dynamicButton.isInitialized) {
                    windowManager.removeView(dynamicButton)
                }
            } catch (e: IllegalArgumentException) {
                Log.e("Remove Views", "view not found")
            }
        }
    }

    /**
     * Redraws after a 100 ms delay so that a query sent just before has time to update
     * SocketUtils; the redraw is posted to the main thread.
     */
    fun updateVolumeData() {
        Timer().schedule(object : TimerTask() {
            override fun run() {
                handler.post {
                    volumeTextView.setText(SocketUtils.currentvolMstr.toString())
                    // When the device is inactive, the label still updates but the mute icon and
                    // its transparency keep their last state.
                    if (SocketUtils.isAudioActive) {
                        if (SocketUtils.currentMuteState) {
                            btnUnMute.setImageResource(R.drawable.mute)
                            // Muted shows the mute icon, with the icon and the label at half
                            // opacity.
                            btnUnMute.alpha = 0.5f
                            volumeTextView.alpha = 0.5f
                        } else {
                            btnUnMute.setImageResource(R.drawable.un_mute)
                            btnUnMute.alpha = 1f
                            volumeTextView.alpha = 1f
                        }
                    }
                }
            }
        }, 100)
    }
}
