/*
 * Keeps up to two system overlay windows, a metrics HUD in the top-left corner and a full-screen
 * crosshair, each switched by an intent that setHud or setCursor sends through startService.
 * onStartCommand routes each intent to a show or hide method, and after every command the service
 * stops itself once neither view is attached. The companion's hudActive and cursorActive flows are
 * set true only after the window manager accepted the view, and false again on hide. The HUD
 * refreshes from a once-a-second loop on a main-thread scope, the crosshair redraws whenever
 * PremiumToolsStore's cursor config emits, and onDestroy removes both windows before cancelling
 * that scope.
 */
package com.example.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.example.core.system.AppLogger
import com.example.core.system.HudConfig
import com.example.core.system.LiveMetrics
import com.example.core.system.PerformanceMonitor
import com.example.core.system.PremiumToolsStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Draws over other apps: the crosshair (CursorRenderer with PremiumToolsStore's cursor config) and
 * the HUD of PerformanceMonitor's metrics per PremiumToolsStore's HudConfig. Tools and game
 * profiles turn each part on and off with [setHud] and [setCursor]; the service stops itself when
 * both are off. Needs the "display over other apps" grant (SYSTEM_ALERT_WINDOW).
 */
class FloatingOverlayService : Service() {

    companion object {
        private const val ACTION_HUD = "com.example.overlay.HUD"
        private const val ACTION_CURSOR = "com.example.overlay.CURSOR"
        private const val EXTRA_ON = "on"

        /**
         * Kept in the companion, so the state outlives any single service instance; only the show
         * and hide methods write it, so a refused overlay leaves it false.
         */
        private val _hudActive = MutableStateFlow(false)
        val hudActive: StateFlow<Boolean> = _hudActive.asStateFlow()
        private val _cursorActive = MutableStateFlow(false)
        val cursorActive: StateFlow<Boolean> = _cursorActive.asStateFlow()

        fun setHud(context: Context, on: Boolean) = send(context, ACTION_HUD, on)
        fun setCursor(context: Context, on: Boolean) = send(context, ACTION_CURSOR, on)

        /**
         * onStartCommand reads a missing extra as false, so every call carries the flag
         * explicitly; repeated calls with the same value are absorbed by the guards in the show
         * and hide methods.
         */
        private fun send(context: Context, action: String, on: Boolean) {
            context.startService(
                Intent(context, FloatingOverlayService::class.java).setAction(action).putExtra(EXTRA_ON, on)
            )
        }
    }

    /**
     * Main dispatcher because both jobs touch views; the SupervisorJob keeps a failure in one job
     * from cancelling the other.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val windowManager by lazy { getSystemService(WINDOW_SERVICE) as WindowManager }
    private var hudView: TextView? = null
    private var cursorView: View? = null
    private var hudJob: Job? = null
    private var cursorJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra counts as off, so such a start hides rather than shows.
        val on = intent?.getBooleanExtra(EXTRA_ON, false) == true
        when (intent?.action) {
            ACTION_HUD -> if (on) showHud() else hideHud()
            ACTION_CURSOR -> if (on) showCursor() else hideCursor()
        }
        // Runs after every command, including a show the system refused, so with nothing on screen
        // the service ends instead of staying idle.
        if (hudView == null && cursorView == null) stopSelf()
        // The system does not restart the service after killing it; the overlays come back only
        // when a caller sends a new command.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Hiding first resets the shared flags and pairs the FPS stop with its start; cancelling
        // the scope alone would leave both flows reporting true.
        hideHud()
        hideCursor()
        scope.cancel()
        super.onDestroy()
    }

    /** Adds a view that neither takes focus nor touches; false when the system refuses it. */
    private fun addOverlay(view: View, width: Int, height: Int, gravity: Int): Boolean = try {
        // Not focusable and not touchable, so key and touch input go to the app underneath;
        // TRANSLUCENT lets the HUD's alpha and the crosshair's empty area show through.
        val lp = WindowManager.LayoutParams(
            width, height, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.TRANSLUCENT
        ).also { it.gravity = gravity }
        windowManager.addView(view, lp)
        true
    } catch (e: Exception) {
        AppLogger.e("OVERLAY", "Overlay refused (display over other apps not allowed?)", e.message ?: "")
        false
    }

    private fun removeOverlay(view: View?) {
        // Errors from removing a view that is no longer attached are swallowed, so teardown always
        // runs to the end.
        if (view != null) runCatching { windowManager.removeView(view) }
    }

    private fun showHud() {
        // A second on-command while the HUD is shown adds no second window and no second loop.
        if (hudView != null) return
        val view = TextView(this).apply { textSize = 11f; setPadding(20, 12, 20, 12) }
        if (!addOverlay(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP or Gravity.START)) return
        // Stored only after the window was accepted, so a non-null hudView always means a live
        // overlay.
        hudView = view
        _hudActive.value = true
        // Paired with stopFps in hideHud, which runs only while hudView is set, so each start gets
        // exactly one stop.
        PerformanceMonitor.startFps()
        // The first paint uses the last cached metrics, so the HUD is not blank while the first
        // sample is taken.
        renderHud(view, PremiumToolsStore.hud.value, PerformanceMonitor.metrics.value)
        hudJob = scope.launch {
            while (isActive) {
                // The HUD config is re-read on each tick, so changes in PremiumToolsStore show
                // within about a second; the period is one second plus however long sampling
                // takes.
                val metrics = PerformanceMonitor.sample(this@FloatingOverlayService)
                renderHud(view, PremiumToolsStore.hud.value, metrics)
                delay(1000)
            }
        }
    }

    private fun hideHud() {
        val view = hudView ?: return
        // Cancelled before the view is removed, so the loop cannot render into a detached view.
        hudJob?.cancel()
        PerformanceMonitor.stopFps()
        removeOverlay(view)
        hudView = null
        _hudActive.value = false
    }

    private fun renderHud(view: TextView, cfg: HudConfig, m: LiveMetrics) {
        val density = resources.displayMetrics.density
        // One line per enabled metric, in a fixed order; with every flag off the text is empty but
        // the background still draws. For example, with only FPS and CPU on, fps 60 and an
        // estimated cpu of 35 give FPS 60 and CPU 35%~ on two lines.
        view.text = buildList {
            if (cfg.showFps) add("FPS ${m.fps}")
            if (cfg.showCpu) add("CPU ${m.cpuPercent}%" + if (m.cpuIsEstimate) "~" else "")
            if (cfg.showRam) add("RAM ${m.ramPercent}%")
            if (cfg.showTemp) add("TEMP ${m.tempC}°C")
            if (cfg.showBattery) add("BAT ${m.batteryPercent}%" + if (m.isCharging) "+" else "")
            if (cfg.showNet) add("NET ↓${m.downKbps} ↑${m.upKbps} kb/s")
        }.joinToString("\n")
        view.setTextColor(parseColor(cfg.textColorHex, Color.WHITE))
        view.background = GradientDrawable().apply {
            setColor(0xCC101418.toInt())
            // The stroke is 1.5 dp truncated to whole pixels, for example 3 px at density 2 and 4
            // px at density 2.75.
            setStroke((1.5f * density).toInt(), parseColor(cfg.accentHex, Color.CYAN))
            cornerRadius = 8 * density
        }
        // Clamped so that a stored opacity of 0 still leaves the HUD faintly visible at 0.1.
        view.alpha = cfg.opacity.coerceIn(0.1f, 1f)
    }

    /**
     * Color.parseColor throws on input it cannot read, so malformed hex falls back to the given
     * colour instead of breaking rendering.
     */
    private fun parseColor(hex: String, fallback: Int): Int = runCatching { Color.parseColor(hex) }.getOrDefault(fallback)

    private fun showCursor() {
        if (cursorView != null) return
        val view = CursorView(this)
        // Full screen so the crosshair can sit at the centre plus any offset; touches still pass
        // through to the app below.
        if (!addOverlay(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)) return
        cursorView = view
        _cursorActive.value = true
        // A StateFlow emits its current value on collect, so this also triggers the first draw,
        // and each later config change redraws the view.
        cursorJob = scope.launch { PremiumToolsStore.cursor.collect { view.invalidate() } }
    }

    private fun hideCursor() {
        val view = cursorView ?: return
        cursorJob?.cancel()
        removeOverlay(view)
        cursorView = null
        _cursorActive.value = false
    }

    /** Full-screen view that draws the configured crosshair at the screen centre plus its offset. */
    private class CursorView(context: Context) : View(context) {
        /**
         * Allocated once per view and handed to CursorRenderer on each draw, instead of being
         * created inside onDraw.
         */
        private val main = Paint(Paint.ANTI_ALIAS_FLAG)
        private val outline = Paint(Paint.ANTI_ALIAS_FLAG)

        override fun onDraw(canvas: Canvas) {
            val cfg = PremiumToolsStore.cursor.value
            val density = resources.displayMetrics.density
            // Offsets are in dp. For example, a width of 1080 px and an offsetX of 10 at density 3
            // put the centre at 540 + 30 = 570 px.
            CursorRenderer.draw(canvas, width / 2f + cfg.offsetX * density, height / 2f + cfg.offsetY * density,
                cfg, density, main, outline)
        }
    }
}
