package com.example.autohelper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 全屏坐标拾取器：点击屏幕移动红色标记，确定后返回坐标；
 * 启动时继承传入的当前坐标（未设置则在获得焦点时居中）。
 */
class CoordinatePickerActivity : Activity() {

    companion object {
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_CURRENT_X = "extra_current_x"
        const val EXTRA_CURRENT_Y = "extra_current_y"
        const val EXTRA_X = "extra_x"
        const val EXTRA_Y = "extra_y"
        /**
         * Callers must check for this code rather than RESULT_OK.
         */
        const val RESULT_PICKED = RESULT_FIRST_USER
    }

    private lateinit var overlay: MarkerOverlay

    private var markerX = -1f
    private var markerY = -1f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives -1, and any negative coordinate means no point is set yet.
        markerX = intent.getIntExtra(EXTRA_CURRENT_X, -1).toFloat()
        markerY = intent.getIntExtra(EXTRA_CURRENT_Y, -1).toFloat()

        val root = FrameLayout(this).apply {
            setBackgroundColor(0x66000000)
        }
        overlay = MarkerOverlay(this).apply {
            layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        }
        root.addView(overlay)

        // 顶部说明
        val title = intent.getStringExtra(EXTRA_TITLE) ?: "设置点击位置"
        root.addView(TextView(this).apply {
            text = "$title\n\n红色标记是当前点击位置，点击屏幕任意位置可重新设置，确认后点「确定」"
            textSize = 15f
            setTextColor(Color.WHITE)
            setBackgroundColor(0xCC000000.toInt())
            setPadding(48, 40, 48, 40)
            setLineSpacing(8f, 1f)
        }, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = 120 })

        // 底部按钮
        val bar = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(48, 32, 48, 64)
        }
        bar.addView(Button(this).apply {
            text = "取消"
            setOnClickListener { setResult(RESULT_CANCELED); finish() }
        }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f).apply { rightMargin = 24 })
        bar.addView(Button(this).apply {
            text = "确定"
            setOnClickListener { confirmAndFinish() }
        }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f).apply { leftMargin = 24 })
        root.addView(bar, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            gravity = Gravity.BOTTOM
        })

        overlay.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // These are raw screen coordinates. They are returned as is and drawn as overlay
                // coordinates, so they only line up when the overlay starts at the screen's
                // top-left.
                markerX = event.rawX
                markerY = event.rawY
                Log.d("CoordinatePicker", "移动标记到: ($markerX, $markerY)")
                overlay.invalidate()
                // Only ACTION_DOWN is consumed, so the marker jumps on tap but does not follow a
                // drag.
                true
            } else false
        }

        setContentView(root)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // 获得焦点时若未设置坐标则居中
        if (hasFocus && (markerX < 0 || markerY < 0)) {
            // Centering waits for window focus because the overlay's width and height are still
            // zero during onCreate.
            markerX = overlay.width / 2f
            markerY = overlay.height / 2f
            overlay.invalidate()
        }
    }

    private fun confirmAndFinish() {
        // A point never set or tapped cancels rather than returning -1.
        if (markerX < 0 || markerY < 0) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        setResult(RESULT_PICKED, Intent().apply {
            // toInt truncates, for example 540.7 becomes 540.
            putExtra(EXTRA_X, markerX.toInt())
            putExtra(EXTRA_Y, markerY.toInt())
        })
        finish()
    }

    /** 在标记坐标绘制十字线、圆环、圆点与标签 */
    private inner class MarkerOverlay(context: Context) : View(context) {
        private val density = context.resources.displayMetrics.density
        private fun dp(v: Float) = v * density

        private val markerColor = 0xFFFF3B30.toInt()

        private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = markerColor
            style = Paint.Style.FILL
        }
        private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = markerColor
            style = Paint.Style.STROKE
            strokeWidth = dp(2.5f)
        }
        private val crossPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = dp(1.5f)
        }
        private val labelBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xF0FF3B30.toInt()
            style = Paint.Style.FILL
        }
        private val labelTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = dp(14f)
            textAlign = Paint.Align.CENTER
            isFakeBoldText = true
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            if (markerX < 0 || markerY < 0) return
            val cx = markerX
            val cy = markerY

            // 十字线 + 空心圆
            val arm = dp(28f)
            canvas.drawLine(cx - arm, cy, cx + arm, cy, crossPaint)
            canvas.drawLine(cx, cy - arm, cx, cy + arm, crossPaint)
            canvas.drawCircle(cx, cy, dp(22f), ringPaint)
            canvas.drawCircle(cx, cy, dp(7f), dotPaint)

            drawLabel(canvas, "当前点击位置", cx, cy)
        }

        private fun drawLabel(canvas: Canvas, text: String, cx: Float, cy: Float) {
            val padH = dp(14f)
            val padV = dp(9f)
            val textW = labelTextPaint.measureText(text)
            val fm = labelTextPaint.fontMetrics
            val textH = fm.descent - fm.ascent
            val w = textW + padH * 2
            val h = textH + padV * 2
            // At 34dp this offset clears both the 22dp ring and the 28dp cross arms.
            val markerSize = dp(34f)

            // 标签放在标记上方，空间不足时放到下方
            var left = cx - w / 2f
            var top = cy - markerSize - h
            // At density 2, a marker at y=100 gives top=100-68-h, which is under 16px, so the
            // label moves down to y=168.
            if (top < dp(8f)) top = cy + markerSize

            // 确保不越出左右边界
            val minLeft = dp(8f)
            if (left < minLeft) left = minLeft
            val maxRight = width - dp(8f)
            // The right clamp runs last, so a label wider than the view minus 16dp ends up left of
            // the 8dp margin.
            if (left + w > maxRight) left = maxRight - w

            val rect = RectF(left, top, left + w, top + h)
            canvas.drawRoundRect(rect, dp(8f), dp(8f), labelBgPaint)
            // ascent is negative, so this baseline puts the text's top exactly padV below the
            // rectangle's top.
            canvas.drawText(text, left + w / 2f, top + padV - fm.ascent, labelTextPaint)
        }
    }
}
