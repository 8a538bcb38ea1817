/*
 * Keeps a stack of open activities. Each tap goes to a showing dialog over the top activity, or
 * else to that activity's window. An activity the tap starts is pushed onto the stack, finished
 * ones are dropped, and the run ends early when none remain. The helpers walk the view tree
 * recursively, keep only the text views visible on screen, and tap either a matching link span or
 * the nearest clickable ancestor of a matching text view.
 */
package com.evsatra.mandroid

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The app's start under Robolectric, its host here; not a test: surefire leaves it out unless
 * asked for with -Dtest=Start. Android's part is played as on a device: the App and the manifest's
 * launcher activity are created, then each text in -Dtaps (comma-separated) is tapped in turn, and
 * an activity that a tap starts is opened. Prints the texts on screen and of a dialog over it, and
 * draws the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity {
        // The class comes from the intent's component name, so any activity the app starts can be
        // built without naming its type here.
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /**
     * A view counts only when it and its ancestors are shown and part of it falls inside the
     * visible area.
     */
    private fun onScreen(view: View) = view.isShown && view.getGlobalVisibleRect(Rect())

    /**
     * Depth-first with the parent before its children, so texts come out in layout order.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The text views under [root] that show on screen. */
    private fun texts(root: View) = views(root).filterIsInstance<TextView>().filter(::onScreen)

    /** Taps the view showing [word], or the link span over it; false when none shows it. */
    private fun tap(root: View, word: String): Boolean {
        for (view in texts(root)) {
            val text = view.text
            // Link spans are checked first, so a word inside a span clicks that span and not the
            // whole text view.
            if (text is Spanned) {
                text.getSpans(0, text.length, ClickableSpan::class.java)
                    .firstOrNull { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == word }
                    ?.let { it.onClick(view); return true }
            }
            if (text.toString() == word) {
                var target: View = view
                // When the label itself takes no clicks, the row or container above it gets the
                // click; the climb stops at the root if nothing is clickable.
                while (!target.isClickable && target.parent is View) target = target.parent as View
                target.performClick()
                return true
            }
        }
        return false
    }

    /** The dialog showing over [activity]'s window, if any. */
    private fun dialogOver(activity: Activity) = ShadowDialog.getLatestDialog()
        ?.takeIf { it.isShowing && it.window!!.attributes.token == activity.window.attributes.token }?.window?.decorView

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var toasts = 0
        val stack = arrayListOf(open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!))
        // Blank entries are dropped, so an empty or missing taps property just starts the app and
        // reports its first screen.
        for (word in System.getProperty("taps", "").split(',').filter { it.isNotBlank() }) {
            val top = stack.last()
            // A dialog over the top activity takes the taps before the window beneath it.
            val root = dialogOver(top) ?: top.window.decorView
            // check throws with this message, failing the run at the first word that nothing on
            // screen shows.
            check(tap(root, word)) { "nothing on screen shows \"$word\"" }
            idle()
            println("tapped: $word")
            // Comparing with the last seen count prints each new toast once.
            if (ShadowToast.shownToastCount() > toasts) println("toast: ${ShadowToast.getTextOfLatestToast()}")
            toasts = ShadowToast.shownToastCount()
            // A started activity is built from its intent and goes on top of the stack.
            shadowOf(top).nextStartedActivity?.let { stack.add(open(it)) }
            // Finished activities are removed from anywhere in the stack, so closing the top one
            // reveals the one below.
            stack.removeAll { it.isFinishing }
            if (stack.isEmpty()) return println("the app has closed")
        }
        Thread.sleep(200) // lets work that a screen started off the UI thread post its result
        idle()
        val screen = stack.last().window.decorView
        println("== ${stack.last().javaClass.simpleName}")
        texts(screen).filter { it.text.isNotEmpty() }.forEach { println(it.text) }
        // The bitmap takes the decor view's laid-out size, and native graphics mode draws real
        // pixels into it.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        dialogOver(stack.last())?.let { dialog ->
            println("== dialog")
            texts(dialog).filter { it.text.isNotEmpty() }.forEach { println(it.text) }
            // A half-transparent black wash dims the screen, and then the dialog is drawn centered
            // on top of it.
            canvas.drawColor(Color.argb(128, 0, 0, 0))
            canvas.translate((screen.width - dialog.width) / 2f, (screen.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        // The target directory must already exist, because outputStream does not create parent
        // directories.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen drawn to target/screen.png")
    }
}
