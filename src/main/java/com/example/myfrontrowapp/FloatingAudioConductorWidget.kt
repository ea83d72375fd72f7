/*
 * Shows a draggable overlay panel for controlling a remote audio device and for sending intercom
 * and alert commands to a conductor address. onCreate inflates one of two layouts based on screen
 * width and adds the panel as an application overlay. It also wires the buttons and starts a
 * 6-second volume poll. onStartCommand then supplies the addresses and status flags from the
 * intent, queries the volume and starts a 30-second conductor status check. Button handlers send
 * commands through SocketUtils, then re-query the volume after short delays and refresh the views
 * on the main thread through handler. onDestroy cancels the timers and removes whichever overlay
 * view is still attached.
 */
package com.example.myfrontrowapp

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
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
import com.example.myfrontrowapp.DeviceCommands.Commands

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Runs as a started, unbound service; Android calls onCreate before the first onStartCommand, so
 * floatView already exists when onStartCommand passes it to SocketUtils.
 */
class FloatingAudioConductorWidget : Service() {

    private lateinit var windowManager: WindowManager
    private lateinit var floatView: ViewGroup
    /**
     * Nullable, but assigned in onCreate just before the `!!` that reads it.
     */
    private var layoutType: Int? = null
    var volumeDataTimerInstance: Timer? = null
    private lateinit var floatWindowLayoutParams: WindowManager.LayoutParams
    private lateinit var btnIncrement: ImageButton
    private lateinit var btnDecrement: ImageButton
    private lateinit var closeWidget: ImageButton
    private lateinit var btnIntercom: Button
    private lateinit var btnAlert: Button


    private lateinit var btnUnMute: ImageButton
    private lateinit var volumeTextView: TextView

    private lateinit var btnUpload: ImageButton
    private lateinit var btnMax: ImageButton

    //Saves the initial touch coordinates for finding the difference and positioning the widget as per movement.
    var initialX: Int = 0
    var initialY: Int = 0
    /**
     * At ACTION_DOWN these hold the finger's raw position minus the window offset; for example,
     * rawX 500 with x 100 stores 400.
     */
    var initialTouchX: Float = 0f
    var initialTouchY: Float = 0f

    private var isDragging: Boolean = false

    /**
     * All three stay empty strings until onStartCommand reads them from the intent.
     */
    var host: String = ""
    var conductorIpAddress: String = ""
    var ipAddress: String = ""


    /**
     * The single port used for every audio and widget command sent to host.
     */
    val port: Int = 7262
    val lessoncamPort: Int = 1259

    private lateinit var dynamicButton: Button


    /**
     * Timer tasks run on background threads, so every view update is posted through this
     * main-looper handler.
     */
    val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * The button titles double as state: manageIntercom and manageAlert pick their branch by
     * comparing these exact strings.
     */
    var callButtonTitle = "Intercom"
    var alertButtonTitle = "Alert"

    var intercomTimerInstance: Timer? = null
    var alertTimerInstance: Timer? = null
    var conductorStatusCheckTimer: Timer? = null

    /**
     * Starts true, then is overwritten by the intent extra (default false) and later by the
     * 30-second conductor check.
     */
    private var isConductorActive: Boolean = true
    private var isAudioActive = true

    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    val context: Context = this
    private var job: Job? = null


    /**
     * Reads the addresses and status flags, shows any inactive-device messages and (re)starts the
     * conductor check for the given conductor address.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        if (intent != null) {

            // Positional list: index 0 is the audio host, 1 the conductor address and 2 the
            // lesson camera address. A missing entry becomes an empty string rather than failing.
            val fetchedList = intent.getStringArrayListExtra("IPAdresses")
            if (fetchedList != null) {
                host = fetchedList.getOrNull(0) ?: ""
                conductorIpAddress = fetchedList.getOrNull(1) ?: ""
                ipAddress = fetchedList.getOrNull(2) ?: ""

                // The poll started in onCreate fires at once, possibly while host is still empty,
                // so the volume is queried again here once host is known.
                SocketUtils.performAudioOperation(host, port, Commands.CMD_QRYVOL)
                updateVolumeData()
            }

            // Absent extras default to false, so a missing flag is treated as inactive.
            isAudioActive = intent.getBooleanExtra("isAudioActiveStatus",false)

            isConductorActive = intent.getBooleanExtra("isConductorActiveStatus",false)

            SocketUtils.showAudioDeviceInactiveErrorMessage(applicationContext,floatView,handler,Constants.ERROR_AUDIO_CONDUCTOR_INACTIVE,isAudioActive)
            SocketUtils.showConductorServerInactiveErrorMessage(applicationContext,floatView,handler,isConductorActive,isAudioActive)

            // Start checking the conductor server status periodically
            startCheckingConductorStatus(conductorIpAddress)
        }
        // With START_STICKY the system may recreate the service with a null intent; then the null
        // check skips all setup and the addresses stay empty.
        return START_STICKY
    }



    override fun onCreate() {
        super.onCreate()

        // Density converts the dp-like sizes below to pixels; for example, 600×448 at density 2.0
        // gives a 1200×896 px window.
        val scale = resources.displayMetrics.density
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val screenWidth = resources.displayMetrics.widthPixels

        val screenHeight = resources.displayMetrics.heightPixels
        val layoutWidth: Int
        val layoutHeight: Int
        // Screens wider than 2000 px get the panel layout at half the base size: 300×224 instead
        // of 600×448.
        if (screenWidth > 2000){

            Log.d("Screen Resolution ", "$screenWidth * $screenHeight")

            //Inflate the panel layout for higher screen widths
             floatView = inflater.inflate(R.layout.audioconductor_layout_for_pannel, null) as ViewGroup
             layoutWidth = 300
             layoutHeight = 224

        } else {

            Log.d("Screen Resolution ", "$screenWidth * $screenHeight")

            //Inflate the default layout for lower screen widths
             floatView = inflater.inflate(R.layout.audioconductor_layout, null) as ViewGroup
             layoutWidth = 600
             layoutHeight = 448

        }

        btnIncrement = floatView.findViewById(R.id.upButton)
        btnDecrement = floatView.findViewById(R.id.downButton)
        btnIntercom = floatView.findViewById(R.id.intercomButton)
        btnAlert = floatView.findViewById(R.id.alertButton)
        btnUnMute = floatView.findViewById(R.id.unMute)
        volumeTextView = floatView.findViewById(R.id.volumeTextView)
        btnUpload = floatView.findViewById(R.id.btnUpload)
        btnMax = floatView.findViewById(R.id.btnMax)
        closeWidget = floatView.findViewById(R.id.closeWidget)


        val updateInterval: Long = 6000 // Interval in milliseconds
        val initialDelay: Long = 0
        volumeDataTimerInstance = Timer()
        volumeDataTimerInstance?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // After btnUpload detaches the panel, the timer keeps firing but does no network
                // work until the view is attached again.
                if (floatView.isAttachedToWindow) {
                    SocketUtils.performAudioOperation(host, port, Commands.CMD_QRYVOL)
                    updateVolumeData()

                    // Wait 300 milliseconds before checking audio status
                    Timer().schedule(object : TimerTask() {
                        override fun run() {
                            handler.post {
                                // Uses SocketUtils.isAudioActive, not the intent flag, so the
                                // shown error state follows the latest status that SocketUtils
                                // holds.
                                SocketUtils.showAudioDeviceInactiveErrorMessage(applicationContext,floatView,handler,Constants.ERROR_AUDIO_CONDUCTOR_INACTIVE,SocketUtils.isAudioActive)
                                SocketUtils.showConductorServerInactiveErrorMessage(applicationContext,floatView,handler,isConductorActive,SocketUtils.isAudioActive)
                            }
                        }
                    }, 300)
                }
            }
        }, initialDelay, updateInterval)


        // An application overlay, not focusable, so key input still goes to the app behind it.
        layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        floatWindowLayoutParams = WindowManager.LayoutParams(
            (layoutWidth * scale).toInt(),
            (layoutHeight * scale).toInt(),
            layoutType!!,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )

        // With CENTER gravity, x and y are offsets from the screen centre, so 0,0 centres the
        // panel.
        floatWindowLayoutParams.gravity = Gravity.CENTER

        floatWindowLayoutParams.x = 0
        floatWindowLayoutParams.y = 0

        windowManager.addView(floatView, floatWindowLayoutParams)


        // Dragging keeps the finger's offset fixed; for example, x 0 and ACTION_DOWN at rawX 540
        // store 540, and a move to rawX 640 sets x to 100, shifting the window 100 px right.
        floatView.setOnTouchListener { _, event ->
            var movement = false
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Get initial coordinates of the touch event
                    initialTouchX = event.rawX - floatWindowLayoutParams.x
                    initialTouchY = event.rawY - floatWindowLayoutParams.y

                    movement = true
                }
                MotionEvent.ACTION_MOVE -> {

                    Log.d("Motion"," X: ${floatWindowLayoutParams.x} , Y: ${floatWindowLayoutParams.y}")
                    Log.d("RAW Motion"," event.rawX: ${event.rawX} , event.rawY: ${event.rawY}")

                    floatWindowLayoutParams.x = (event.rawX - initialTouchX).toInt()
                    floatWindowLayoutParams.y = (event.rawY - initialTouchY).toInt()
                    windowManager.updateViewLayout(floatView, floatWindowLayoutParams)

                    movement = true
                }
            }

            // Return true on down and move so the touch event is consumed and does not propagate further
            movement
        }


        // Leaves the overlay and brings up MainActivity; NEW_TASK is needed to start an activity
        // from a service context.
        btnMax.setOnClickListener {

            // stopSelf leads to onDestroy, whose removeView of the already removed floatView
            // throws and is caught there.
            stopSelf()
            windowManager.removeView(floatView)

            val intentForActivity = Intent(this@FloatingAudioConductorWidget, MainActivity::class.java)
            intentForActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intentForActivity)
        }

        // Swaps the panel for a separate button created by DynamicButtonUtil; the service keeps
        // running and the poll pauses while the panel is detached.
        btnUpload.setOnClickListener{

            windowManager.removeView(floatView)

            dynamicButton = DynamicButtonUtil.createDynamicButton(applicationContext,windowManager,floatWindowLayoutParams,floatView)

        }

        // Commands are sent only while SocketUtils reports audio active; the 100 ms re-query plus
        // updateVolumeData's own 100 ms delay refreshes the display about 200 ms after the tap.
        btnIncrement.setOnClickListener {

            if(SocketUtils.isAudioActive) {
                SocketUtils.performWidgetOperation(host, port, Commands.CMD_VOLUP)
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        SocketUtils.performAudioOperation(host, port, Commands.CMD_QRYVOL)
                        updateVolumeData()

                    }
                }, 100)
            }

        }

        btnDecrement.setOnClickListener {

            if(SocketUtils.isAudioActive) {
                // Shows the cached volume right away, before the down command is sent.
                volumeTextView.text = SocketUtils.currentvolMstr.toString()
                SocketUtils.performWidgetOperation(host, port, Commands.CMD_VOLDOWN)
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        SocketUtils.performAudioOperation(host, port, Commands.CMD_QRYVOL)
                        updateVolumeData()
                    }
                }, 100)
            }
        }



        // The icon and dimming that follow are set by updateVolumeData from
        // SocketUtils.currentMuteState, not here.
        btnUnMute.setOnClickListener {

            if(SocketUtils.isAudioActive) {
                SocketUtils.performWidgetOperation(host, port, Commands.CMD_MUTE)
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        SocketUtils.performAudioOperation(host, port, Commands.CMD_QRYVOL)
                        updateVolumeData()
                    }
                }, 100)
            }
        }

        // Intercom and alert both require the conductor and the audio device to be active.
        btnIntercom.setOnClickListener {

            if(isConductorActive && SocketUtils.isAudioActive) {
                manageIntercom()
            }
        }

        btnAlert.setOnClickListener {

            if (isConductorActive && SocketUtils.isAudioActive) {
                manageAlert()
            }
        }



        closeWidget.setOnClickListener {

            stopSelf()
            windowManager.removeView(floatView)

        }

    }

    override fun onDestroy() {
        super.onDestroy()

        // Stop checking internet connectivity when the service is destroyed
        stopCheckingInternetConnectivity()

        volumeDataTimerInstance?.cancel()
        intercomTimerInstance?.cancel()
        alertTimerInstance?.cancel()
        conductorStatusCheckTimer?.cancel()

        stopSelf()
        try {
            // Throws IllegalArgumentException if the panel was already removed by btnMax,
            // closeWidget or btnUpload; only then is removal of dynamicButton tried.
            windowManager.removeView(floatView)
        } catch (ex: IllegalArgumentException) {
            Log.e("Remove Views", "view not found")

            try {
                // dynamicButton is lateinit and set only after btnUpload was pressed, hence the
                // isInitialized guard.
                if (::dynamicButton.isInitialized) {
                    windowManager.removeView(dynamicButton)
                }
            } catch (ex: IllegalArgumentException) {
                Log.e("Remove Views", "view not found")

            }

        }

    }

    override fun onBind(p0: Intent?): IBinder? {

        return null
    }
    /**
     * The first check runs after 30 s, then every 30 s; any earlier timer is cancelled first, so
     * repeated onStartCommand calls don't stack checks.
     */
    fun startCheckingConductorStatus(conductorIpAddress: String) {

        val periodicDelay: Long = 30000 // 30 secs
        conductorStatusCheckTimer?.cancel()
        conductorStatusCheckTimer = Timer()
        conductorStatusCheckTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                handler.post {
                    // Runs on the main thread; the result arrives through the callback and sets
                    // the flag that gates the intercom and alert buttons.
                    SocketUtils.checkConductorServerActive(context,conductorIpAddress){
                        isConductorActive = it
                    }

                }
                Log.d("showButton", "$isConductorActive")
            }
        }, periodicDelay, periodicDelay)
    }



    private fun stopCheckingInternetConnectivity() {
        job?.cancel()
    }

    @SuppressLint("SetTextI18n")
    fun updateVolumeData() {

        Timer().schedule(object : TimerTask() {
            override fun run() {

                handler.post {
                    volumeTextView.text = SocketUtils.currentvolMstr.toString()
                    if (SocketUtils.isAudioActive){
                        if (SocketUtils.currentMuteState) {

                            btnUnMute.setImageResource(R.drawable.mute)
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

    /**
     * Runs the callback once after 5000 ms on the main thread, where it may touch views, and returns
     * the timer so it can be cancelled.
     */
    fun intercomTimer(callback: () -> Unit): Timer {
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                handler.post { callback() }
            }
        }, 5000)
        return timer
    }

    /**
     * Same as intercomTimer: one 5000 ms shot on the main thread, returning the timer for
     * cancellation.
     */
    fun alertTimer(callback: () -> Unit): Timer {
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                handler.post { callback() }
            }
        }, 5000)
        return timer
    }

    /**
     * A two-tap confirm: "Intercom" becomes "Call Office?" with a 5 s revert; a second tap within
     * that time sends CMD_INTERCOM, shows "Calling..." and restarts the 5 s revert; taps while
     * "Calling..." match neither branch and do nothing.
     */
    fun manageIntercom() {

        if (callButtonTitle == "Intercom") {
            callButtonTitle = "Call Office?"
            btnIntercom.text = callButtonTitle

            intercomTimerInstance = intercomTimer {
                callButtonTitle = "Intercom"
                btnIntercom.text = callButtonTitle

            }
        } else if (callButtonTitle == "Call Office?") {

            // The command template carries an "#ipAddress" placeholder that is filled with the
            // conductor address.
            val cmdStr = Commands.CMD_INTERCOM.replace("#ipAddress", conductorIpAddress)
            Log.d("command string", cmdStr)

            SocketUtils.performWidgetOperation(host, port, cmdStr)
            callButtonTitle = "Calling..."
            btnIntercom.text = callButtonTitle

            // Cancelling the first tap's pending revert keeps "Calling..." on screen for the full
            // 5 s instead of however much of the first timer remained.
            intercomTimerInstance?.cancel()
            intercomTimerInstance = intercomTimer {
                // Cancelling inside the callback ends this timer's thread once its single task has
                // run.
                intercomTimerInstance?.cancel()
                callButtonTitle = "Intercom"
                btnIntercom.text = callButtonTitle
            }

        }
    }

    /**
     * Same pattern as manageIntercom: "Alert" becomes "Confirm?" with a 5 s revert; a second tap
     * sends CMD_ALERT for the conductor address and shows "Alert Sent!" for 5 s; taps during
     * "Alert Sent!" do nothing.
     */
    fun manageAlert() {

        if (alertButtonTitle == "Alert") {
            alertButtonTitle = "Confirm?"
            btnAlert.text = alertButtonTitle

            alertTimerInstance = alertTimer {
                alertButtonTitle = "Alert"
                btnAlert.text = alertButtonTitle
            }
        } else if (alertButtonTitle == "Confirm?") {
            val cmdStr = Commands.CMD_ALERT.replace("#ipAddress", conductorIpAddress)
            Log.d("command string", cmdStr)

            SocketUtils.performWidgetOperation(host, port, cmdStr)
            alertButtonTitle = "Alert Sent!"
            btnAlert.text = alertButtonTitle

            // Drops the pending "Confirm?" revert so "Alert Sent!" stays visible for the full 5 s.
            alertTimerInstance?.cancel()
            alertTimerInstance = alertTimer {
                alertTimerInstance?.cancel()
                alertButtonTitle = "Alert"
                btnAlert.text = alertButtonTitle
            }

        }
    }

}
