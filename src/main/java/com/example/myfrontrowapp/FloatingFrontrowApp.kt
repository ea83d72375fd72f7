/*
 * Runs a draggable overlay window over other apps as a started service, with volume, mute,
 * intercom, alert and lesson-camera buttons that send commands through SocketUtils. onCreate
 * inflates the view, adds it to the WindowManager and wires every listener, and onStartCommand
 * later fills in the preset labels, the three addresses and the active flags from the intent
 * extras. Several Timer threads poll volume and conductor status, and each UI change they cause is
 * posted back to the main thread through the shared handler. onDestroy cancels the stored timers,
 * destroys the Flutter engine and removes whichever overlay view is still attached.
 */
package com.example.myfrontrowapp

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

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor

import java.net.DatagramSocket
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Service that owns the overlay; it returns null from onBind, so it can only be started, and the
 * lateinit views exist only after onCreate has run.
 */
class FloatingFrontrowApp : Service() {

    private lateinit var flutterEngine: FlutterEngine
    private lateinit var floatView: ViewGroup
    private lateinit var windowManager: WindowManager
    /**
     * Set to TYPE_APPLICATION_OVERLAY in onCreate just before the layout params are built.
     */
    private var LAYOUT_TYPE: Int? = null
    private lateinit var floatWindowLayoutParams: WindowManager.LayoutParams
    private lateinit var btnMax: ImageButton
    private lateinit var btnIncrement: ImageButton
    private lateinit var btnDecrement: ImageButton
    private lateinit var btnUnMute: ImageButton
    private lateinit var volumeTextView: TextView

    private lateinit var alertButton: Button
    private lateinit var intercomButton: Button
    private lateinit var homeCameraButton: ImageButton

    private lateinit var preset1Button: Button
    private lateinit var preset2Button: Button
    private lateinit var preset3Button: Button

    private lateinit var closeWidget: ImageButton
    private lateinit var dynamicButton: Button
    private lateinit var btnUpload: ImageButton


    var initialX = 0
    var initialY = 0
    /**
     * Offset between the finger and the window position, captured on ACTION_DOWN so a drag keeps
     * the same point of the window under the finger.
     */
    var initialTouchX = 0f
    var initialTouchY = 0f
    private var isDragging = false
    /**
     * Repeating 6-second volume poll; cancelled in onDestroy along with the intercom, alert and
     * conductor timers.
     */
    var volumeDataTimerInstance: Timer? = null
    var intercomTimerInstance: Timer? = null

    var alertTimerInstance: Timer? = null
    /**
     * Device that receives every SocketUtils command on port; it stays empty until an intent
     * carrying the IPAdresses extra arrives.
     */
    var host: String = "";
    var conductorStatusCheckTimer: Timer? = null
    /**
     * Inserted into the intercom and alert commands and checked every 30 seconds; it is the second
     * entry of the address list.
     */
    var conductorIpAddress: String = "";
    var ipAddress: String = "";
    var socket: DatagramSocket? = null
    val port = 7262;
    val lessoncamPort = 1259;
    val maxVolumeLevel = 30;
    /**
     * Main-thread handler; Timer callbacks run on background threads, so every view change they
     * make is posted through it.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * The title text also serves as the intercom state: only "Intercom" and "Call Office?" react
     * to a tap in manageIntercom.
     */
    var callButtonTitle = "Intercom"
    var alertButtonTitle = "Alert"
    private var job: Job? = null
    /**
     * Written by onStartCommand and by the 30-second conductor check; intercom and alert taps are
     * ignored while it is false.
     */
    internal var isConductorActive = true
    /**
     * Set only from the intent and passed to the error messages in onStartCommand; the buttons and
     * the poll read SocketUtils.isAudioActive instead.
     */
    private var isAudioActive = true

    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Returns the service itself, for use inside TimerTask bodies where this would be the task
     * object.
     */
    val context: Context
        get() = this

    /**
     * When the system restarts the sticky service it passes a null intent, and the whole let block
     * is then skipped, so the fields keep their previous values.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            val presetNames = it.getStringArrayListExtra("presetNames")
            presetNames?.let { names ->
                preset1Button.text = names.getOrNull(0) ?: "Preset-1"
                preset2Button.text = names.getOrNull(1) ?: "Preset-2"
                preset3Button.text = names.getOrNull(2) ?: "Preset-3"
                Log.d(
                    "presetActiveName widget",
                    "Name 1: ${names.getOrNull(0)} , Name2 : ${names.getOrNull(1)}, Name3: ${names.getOrNull(2)}"
                )
            }

            val IPAddressList = it.getStringArrayListExtra("IPAdresses")
            IPAddressList?.let { addresses ->
                host = addresses.getOrNull(0) ?: ""
                conductorIpAddress = addresses.getOrNull(1) ?: ""
                ipAddress = addresses.getOrNull(2) ?: ""
                // Sends a volume query right away, and updateVolumeData then reads the SocketUtils
                // values 100 ms later to refresh the label.
                SocketUtils.performAudioOperation(host, port, DeviceCommands.Commands.CMD_QRYVOL)
                updateVolumeData()
            }

            // Both flags default to false, so an intent without them makes the two error messages
            // show the inactive state.
            isAudioActive = it.getBooleanExtra("isAudioActiveStatus", false)
            isConductorActive = it.getBooleanExtra("isConductorActiveStatus", false)
            SocketUtils.showAudioDeviceInactiveErrorMessage(
                applicationContext,
                floatView,
                handler,
                Constants.ERROR_AUDIO_CONDUCTOR_INACTIVE,
                isAudioActive
            )
            SocketUtils.showConductorServerInactiveErrorMessage(
                applicationContext,
                floatView,
                handler,
                isConductorActive,
                isAudioActive
            )
            // Restarts the conductor check with the new address; the method cancels any earlier
            // check timer first, so repeated intents leave only one.
            startCheckingConductorStatus(conductorIpAddress);


        }
        // START_STICKY asks the system to recreate the service after it is killed, with the null
        // intent handled above.
        return START_STICKY
    }


    /**
     * Views must be looked up before the timer and listeners are set up, because both use the
     * lateinit fields directly.
     */
    override fun onCreate() {
        super.onCreate()


        flutterEngine = FlutterEngine(this)
        val displayMetrics = resources.displayMetrics
        val density = displayMetrics.density
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels

        var layoutWidth = 0
        var layoutHeight = 0

        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Choose layout based on screen width
        if (screenWidth > 2000) {
            Log.d("Screen Resolution ", "$screenWidth * $screenHeight")
            floatView =
                layoutInflater.inflate(R.layout.floating_layout_for_pannel, null) as ViewGroup
            layoutWidth = 300  // Adjust width as needed
            layoutHeight = 224 // Adjust height as needed
        } else {
            Log.d("Screen Resolution ", "$screenWidth * $screenHeight")
            floatView = layoutInflater.inflate(R.layout.floating_layout, null) as ViewGroup
            layoutWidth = 600  // Adjust width as needed
            layoutHeight = 448 // Adjust height as needed
        }

        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        btnMax = floatView.findViewById(R.id.btnMax)
        btnIncrement = floatView.findViewById(R.id.upButton)
        btnDecrement = floatView.findViewById(R.id.downButton)
        btnUnMute = floatView.findViewById(R.id.unMute)
        volumeTextView = floatView.findViewById(R.id.volumeTextView)
        intercomButton = floatView.findViewById(R.id.intercomButton)
        alertButton = floatView.findViewById(R.id.alertButton)
        homeCameraButton = floatView.findViewById(R.id.cameraButton)

        preset1Button = floatView.findViewById(R.id.preset1Button)
        preset2Button = floatView.findViewById(R.id.preset2Button)
        preset3Button = floatView.findViewById(R.id.preset3Button)

        closeWidget = floatView.findViewById(R.id.closeWidget)
        btnUpload = floatView.findViewById(R.id.btnUpload)

        // Starts the default Dart entrypoint on this engine; the engine is destroyed in onDestroy.
        flutterEngine.dartExecutor.executeDartEntrypoint(
            DartExecutor.DartEntrypoint.createDefault()
        )


        // Polls every 6000 ms from time zero, but only while floatView is attached, so nothing is
        // sent while btnUpload has swapped it out.
        volumeDataTimerInstance = Timer()

        volumeDataTimerInstance?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                if (floatView.isAttachedToWindow) {
                    SocketUtils.performAudioOperation(
                        host,
                        port,
                        DeviceCommands.Commands.CMD_QRYVOL
                    )
                    updateVolumeData()
                    // A second one-shot timer waits 300 ms after the query, then posts to the main
                    // thread to refresh both error messages from SocketUtils.isAudioActive and
                    // isConductorActive.
                    Timer().schedule(object : TimerTask() {
                        override fun run() {
                            // Check the status of SocketUtils.isAudioActive
                            handler.post {
                                SocketUtils.showAudioDeviceInactiveErrorMessage(
                                    applicationContext,
                                    floatView,
                                    handler,
                                    Constants.ERROR_AUDIO_CONDUCTOR_INACTIVE,
                                    SocketUtils.isAudioActive
                                )

                                SocketUtils.showConductorServerInactiveErrorMessage(
                                    applicationContext,
                                    floatView,
                                    handler,
                                    isConductorActive,
                                    SocketUtils.isAudioActive
                                )

                            }

                        }
                    }, 300) // Schedule the task to run after 300 milliseconds
                }
            }
        }, 0, 6000)

        LAYOUT_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        // Sizes are converted from dp to pixels, e.g. 600 dp at density 2.0 gives 1200 px;
        // FLAG_NOT_FOCUSABLE keeps the overlay from taking key input away from the app underneath.
        floatWindowLayoutParams = WindowManager.LayoutParams(
            (layoutWidth * density).toInt(),
            (layoutHeight * density).toInt(),  // Specify Desired height manually (in pixels)
            LAYOUT_TYPE!!,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )

        // With CENTER gravity, x and y are offsets from the screen centre, so 0,0 opens the window
        // centred.
        floatWindowLayoutParams.gravity = Gravity.CENTER

        floatWindowLayoutParams.x = 0
        floatWindowLayoutParams.y = 0
        windowManager.addView(floatView, floatWindowLayoutParams)

        floatView.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Example: window x 100 and finger rawX 500 give initialTouchX 400; when the
                    // finger reaches 650, MOVE sets x to 250, a shift of 150.
                    initialTouchX = event.rawX - floatWindowLayoutParams.x
                    initialTouchY = event.rawY - floatWindowLayoutParams.y
                    // Returning true on DOWN is needed for the view to receive the following MOVE
                    // events.
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    Log.d(
                        "Motion",
                        " X: " + floatWindowLayoutParams.x + " , Y: " + floatWindowLayoutParams.y
                    )

                    Log.d("RAW Motion", " event.rawX: " + event.rawX + " , event.rawY: " + event.rawY)

                    // Move the widget based on touch position
                    floatWindowLayoutParams.x = (event.rawX - initialTouchX).toInt()
                    floatWindowLayoutParams.y = (event.rawY - initialTouchY).toInt()
                    // Applies the new offset at once, so the window follows each MOVE event.
                    windowManager.updateViewLayout(floatView, floatWindowLayoutParams)
                    true
                }

                else -> false
            }
        }

        // Stops the service, removes the overlay and reopens MainActivity; NEW_TASK is required to
        // start an activity from a service context.
        btnMax.setOnClickListener {

            this.stopSelf()
            windowManager.removeView(floatView)
            val launchIntent = Intent(this, MainActivity::class.java)
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

            startActivity(launchIntent);

        }

        // Replaces the overlay with a button built by DynamicButtonUtil from the same window
        // params and view; onDestroy removes that button when floatView is no longer attached.
        btnUpload.setOnClickListener {

            windowManager.removeView(floatView)
            dynamicButton = DynamicButtonUtil.createDynamicButton(
                applicationContext,
                windowManager,
                floatWindowLayoutParams,
                floatView
            )

        }

        // The label refreshes about 200 ms after a tap: the query runs after 100 ms, and
        // updateVolumeData waits another 100 ms before reading the values.
        btnIncrement.setOnClickListener {
            if (SocketUtils.isAudioActive) {
                SocketUtils.performWidgetOperation(
                    host,
                    port,
                    DeviceCommands.Commands.CMD_VOLUP
                )

                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        SocketUtils.performAudioOperation(
                            host,
                            port,
                            DeviceCommands.Commands.CMD_QRYVOL
                        )
                        updateVolumeData()
                    }
                }, 100) // Schedule the task to run after 100 milliseconds

            }
        }

        btnDecrement.setOnClickListener {
            if (SocketUtils.isAudioActive) {

                // Shows the last cached level before the volume-down command goes out; the timer
                // below updates it again afterwards.
                volumeTextView.text = SocketUtils.currentvolMstr.toString()
                SocketUtils.performWidgetOperation(
                    host,
                    port,
                    DeviceCommands.Commands.CMD_VOLDOWN
                )

                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        SocketUtils.performAudioOperation(
                            host,
                            port,
                            DeviceCommands.Commands.CMD_QRYVOL
                        )
                        updateVolumeData()
                    }
                }, 100) // Schedule the task to run after 100 milliseconds
            }
        }


        // The command only toggles the device; the icon and dimming change later in
        // updateVolumeData from SocketUtils.currentMuteState.
        btnUnMute.setOnClickListener {
            if (SocketUtils.isAudioActive) {
                SocketUtils.performWidgetOperation(
                    host,
                    port,
                    DeviceCommands.Commands.CMD_MUTE
                )

                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        SocketUtils.performAudioOperation(
                            host,
                            port,
                            DeviceCommands.Commands.CMD_QRYVOL
                        )
                        updateVolumeData()
                    }
                }, 100) // Schedule the task to run after 100 milliseconds
            }
        }


        intercomButton.setOnClickListener {
            // Both the conductor flag and the SocketUtils audio flag must be true, or the tap does
            // nothing.
            if (isConductorActive && SocketUtils.isAudioActive) {
                manageIntercom()
            }
        }

        alertButton.setOnClickListener {
            if (isConductorActive && SocketUtils.isAudioActive) {
                manageAlert()
            }
        }

        // Command template for the lesson camera; placeholders are replaced per button
        val lessonCamCommand = "#NET[F2,IlessonCamIpPlaceholder,P1259,T2,'lessonCamCommandPlaceholder'];"

        // Call Home button
        homeCameraButton.setOnClickListener {
            val commands = lessonCamCommand.replace(
                "lessonCamIpPlaceholder",
                ipAddress
            ).replace(
                "lessonCamCommandPlaceholder",
                DeviceCommands.Commands.CMD_Call_Home
            )
            Log.d("command string", commands)
            SocketUtils.performWidgetOperation(host, port, commands)
        }

// Call Preset1 button
        preset1Button.setOnClickListener {
            // Same template as the home button; only the command constant differs between the
            // camera buttons.
            val commands = lessonCamCommand.replace(
                "lessonCamIpPlaceholder",
                ipAddress
            ).replace(
                "lessonCamCommandPlaceholder",
                DeviceCommands.Commands.CMD_Call_Preset1
            )
            Log.d("command string", commands)
            SocketUtils.performWidgetOperation(host, port, commands)
        }

        preset2Button.setOnClickListener {
            // Preset 2 uses the same template, filled with the preset 2 command.
            val commands = lessonCamCommand.replace(
                "lessonCamIpPlaceholder",
                ipAddress
            ).replace(
                "lessonCamCommandPlaceholder",
                DeviceCommands.Commands.CMD_Call_Preset2
            )
            Log.d("command string", commands)
            SocketUtils.performWidgetOperation(host, port, commands)
        }

// Call Preset3 button
        preset3Button.setOnClickListener {
            // Preset 3 uses the same template, filled with the preset 3 command.
            val commands = lessonCamCommand.replace(
                "lessonCamIpPlaceholder",
                ipAddress
            ).replace(
                "lessonCamCommandPlaceholder",
                DeviceCommands.Commands.CMD_Call_Preset3
            )
            Log.d("command string", commands)
            SocketUtils.performWidgetOperation(host, port, commands)
        }


        // Removes the view here, so the removeView call in onDestroy throws and its catch branch
        // runs.
        closeWidget.setOnClickListener {

            this.stopSelf()
            windowManager.removeView(floatView)
        }

    }

    /**
     * Returns null, so clients can only start this service and cannot bind to it.
     */
    override fun onBind(p0: Intent?): IBinder? {
        return null
    }


    /**
     * After btnMax, closeWidget or btnUpload the overlay is already gone, so removeView throws
     * IllegalArgumentException; only in that branch does it try the dynamic button, and only if it
     * was created.
     */
    override fun onDestroy() {
        super.onDestroy()
        volumeDataTimerInstance?.cancel()
        intercomTimerInstance?.cancel()
        alertTimerInstance?.cancel()
        conductorStatusCheckTimer?.cancel()
        flutterEngine.destroy()
        stopSelf()
        try {
            windowManager.removeView(floatView)
        } catch (e: IllegalArgumentException) {
            Log.e("Remove Views", "view not found");
            try {
                if (::dynamicButton.isInitialized) {
                    windowManager.removeView(dynamicButton)
                }
            } catch (e: IllegalArgumentException) {
                Log.e("Remove Views", "view not found");
            }
        }
    }

    /**
     * Creates a new one-shot Timer on each call and, 100 ms later, posts to the main thread; the
     * number always updates, but the icon and dimming change only while audio is active, with
     * muted shown at half alpha.
     */
    fun updateVolumeData() {
        val timer = Timer()

        timer.schedule(object : TimerTask() {
            override fun run() {
                handler.post {
                    volumeTextView.text = SocketUtils.currentvolMstr.toString()
                    if (SocketUtils.isAudioActive) {
                        if (SocketUtils.currentMuteState) {
                            btnUnMute.setImageResource(R.drawable.mute)
                            btnUnMute.alpha = 0.5f
                            volumeTextView.alpha = 0.5f
                            Log.d("Mute State", "Devices Mutes?: " + SocketUtils.currentMuteState)
                        } else {
                            btnUnMute.setImageResource(R.drawable.un_mute)
                            volumeTextView.alpha = 1f
                            btnUnMute.alpha = 1f
                            Log.d("Mute State", "Devices Mutes?: " + SocketUtils.currentMuteState)
                        }
                    }
                }
            }
        }, 100) // Schedule the task to run after 100 milliseconds
    }


    /**
     * One-shot 5-second timer that runs the callback on the main thread; the Timer is returned so
     * the caller can cancel it before it fires.
     */
    fun intercomTimer(callback: () -> Unit): Timer {
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                handler.post { callback.invoke() }
            }
        }, 5000) // 5 seconds in milliseconds
        return timer
    }

    /**
     * Same as intercomTimer; a separate method keeps the alert countdown apart from the intercom
     * one.
     */
    fun alertTimer(callback: () -> Unit): Timer {
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                handler.post { callback.invoke() }
            }
        }, 5000) // 5 seconds in milliseconds
        return timer
    }

    /**
     * Two-tap confirm: the first tap asks "Call Office?" and reverts after 5 s, and a second tap
     * within that window sends CMD_INTERCOM with #ipAddress replaced by the conductor address.
     * Taps during "Calling..." match neither branch and do nothing.
     */
    fun manageIntercom() {
        if (callButtonTitle == "Intercom") {
            callButtonTitle = "Call Office?"

            intercomButton.text = callButtonTitle

            intercomTimerInstance = intercomTimer {
                callButtonTitle = "Intercom"

                intercomButton.text = callButtonTitle
            }
        } else if (callButtonTitle == "Call Office?") {
            // Connect to the target
            val commands = DeviceCommands.Commands.CMD_INTERCOM.replace(
                "#ipAddress",
                conductorIpAddress
            )
            Log.d("command string", commands);
            SocketUtils.performWidgetOperation(host, port, commands)

            // Update UI to display "Calling..."
            callButtonTitle = "Calling..."

            intercomButton.text = callButtonTitle


            // Cancel the first timer and set a new one to revert back to "Intercom"
            intercomTimerInstance?.cancel()
            intercomTimerInstance = intercomTimer {
                intercomTimerInstance?.cancel()
                // Reset the UI text and state
                callButtonTitle = "Intercom"

                intercomButton.text = callButtonTitle


            }
        }
    }

    /**
     * Same two-tap pattern as manageIntercom: "Alert" becomes "Confirm?", a second tap within 5 s
     * sends CMD_ALERT, and "Alert Sent!" ignores taps until the reset.
     */
    fun manageAlert() {
        if (alertButtonTitle == "Alert") {

            alertButtonTitle = "Confirm?"
            alertButton.text = alertButtonTitle

            alertTimerInstance = alertTimer {

                alertButtonTitle = "Alert"
                alertButton.text = alertButtonTitle
            }
        } else if (alertButtonTitle == "Confirm?") {

            // Connect to the target
            val commands = DeviceCommands.Commands.CMD_ALERT.replace(
                "#ipAddress",
                conductorIpAddress
            )
            Log.d("command string", commands);
            SocketUtils.performWidgetOperation(host, port, commands)
            // Update UI to display "Alert Sent!"
            alertButtonTitle = "Alert Sent!"

            alertButton.text = alertButtonTitle


            // Cancel the first timer and set a new one to revert back to "Alert"
            alertTimerInstance?.cancel()
            alertTimerInstance = alertTimer {
                alertTimerInstance?.cancel()
                // Reset the UI text and state
                alertButtonTitle = "Alert"
                alertButton.text = alertButtonTitle

            }
        }
    }

    /**
     * Replaces any running check; the first check runs 30 s after the call and then every 30 s,
     * posted to the main thread, and the callback writes isConductorActive. The parameter hides
     * the field of the same name, so the address captured at call time is used.
     */
    fun startCheckingConductorStatus(conductorIpAddress: String) {
        conductorStatusCheckTimer?.cancel()
        conductorStatusCheckTimer = Timer()
        conductorStatusCheckTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                handler.post {
                    SocketUtils.checkConductorServerActive(
                        context,
                        conductorIpAddress
                    ) { isActive ->
                        isConductorActive = isActive
                    }
                }
            }
        }, 30000, 30000) // 30 seconds delay and interval
    }


}
