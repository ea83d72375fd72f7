/*
 * Creates a floating overlay button that shows the app icon at 45% size and can be dragged along
 * the x axis. A short tap adds a supplied floating view to the window manager and hides the
 * button. The touch listener does most of the work: ACTION_DOWN records start positions and starts
 * a 500 ms timer, ACTION_MOVE and long presses shift the layout x, and ACTION_UP decides whether
 * the touch was a tap. The drag and timer state lives in this singleton's private fields, so every
 * button it creates shares it.
 */
package com.example.myfrontrowapp

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Handler
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.Button
import androidx.core.content.ContextCompat
import com.example.MyFrontRow.R
import kotlin.math.abs

object DynamicButtonUtil {
    @SuppressLint("ClickableViewAccessibility")
    fun createDynamicButton(context: Context, windowManager: WindowManager, layoutParams: WindowManager.LayoutParams, floatView: View): Button {
        val dynamicButton = Button(context)
        setButtonDrawable(context, dynamicButton, R.drawable.customappicon)
        dynamicButton.setBackgroundColor(Color.TRANSPARENT)
        // Adds the floating view with the caller's layout params and hides the button, the same
        // steps that the tap branch of ACTION_UP runs.
        dynamicButton.setOnClickListener {
            windowManager.addView(floatView, layoutParams)
            dynamicButton.visibility = View.GONE
        }
        val dynamicButtonParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        // The overlay starts at the top with x 0, and afterwards only x changes, so the button
        // moves horizontally only.
        dynamicButtonParams.gravity = Gravity.TOP
        dynamicButtonParams.x = 0
        dynamicButtonParams.y = 0
        windowManager.addView(dynamicButton, dynamicButtonParams)
        dynamicButton.setOnTouchListener(object: View.OnTouchListener {
            private lateinit var gestureDetector: GestureDetector

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Initialize the gesture detector
                gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                    override fun onLongPress(e: MotionEvent) {
                        // Move the button horizontally to follow the long press
                        val x = (initialX + (e.rawX - initialTouchX)).toInt()
                        dynamicButtonParams.x = x
                        windowManager.updateViewLayout(dynamicButton, dynamicButtonParams)
                    }
                })
                val gestureDetected = gestureDetector.onTouchEvent(event!!)
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        initialX = dynamicButtonParams.x
                        initialTouchX = event.rawX
                        isLongPressInProgress = false

                        // Start the long press detection timer
                        handler.postDelayed({
                            // Long press detected
                            isLongPressInProgress = true
                        }, LONG_PRESS_DURATION)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // New x is the start x plus the finger's horizontal travel: initialX 0,
                        // down at rawX 100 and now at 160 gives x 60.
                        val x = (initialX + (event.rawX - initialTouchX)).toInt()
                        dynamicButtonParams.x = x
                        windowManager.updateViewLayout(dynamicButton, dynamicButtonParams)
                    }
                    MotionEvent.ACTION_UP -> {
                        // A short tap opens the floating view, then the long press flag is reset
                        if (!isLongPressInProgress && !gestureDetected && abs(event.rawX - initialTouchX) < ViewConfiguration.get(context).scaledTouchSlop && dynamicButton.visibility != View.GONE && dynamicButton.isClickable) {
                            dynamicButton.isClickable = false // Disable the click event
                            windowManager.addView(floatView, layoutParams)
                            dynamicButton.visibility = View.GONE
                        }
                        isLongPressInProgress = false
                        return true;
                    }
                    else -> return false
                }
                return true
            }


        })
        return dynamicButton
    }


    private var initialX = 0
    private var initialTouchX = 0f
    private var isLongPressInProgress = false
    private val handler = Handler()

    /**
     * Measured from ACTION_DOWN; holding longer sets isLongPressInProgress and blocks the tap
     * branch.
     */
    private const val LONG_PRESS_DURATION = 500L // Define the duration for a long press

    private fun setButtonDrawable(context: Context, button: Button, drawableResId: Int) {
        val drawable = ContextCompat.getDrawable(context, drawableResId)
        if (drawable != null) {
            // Scales the intrinsic size to 45%, e.g. 200 by 160 becomes 90 by 72;
            // setCompoundDrawables draws with these bounds.
            val drawableWidth = (drawable.intrinsicWidth * 0.45).toInt()
            val drawableHeight = (drawable.intrinsicHeight * 0.45).toInt()
            drawable.setBounds(0, 0, drawableWidth, drawableHeight)
        }
        // When the resource yields null, the button gets no left drawable.
        button.setCompoundDrawables(drawable, null, null, null)
    }
}
