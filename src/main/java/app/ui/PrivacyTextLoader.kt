/*
 * Loads privacy.txt from the activity's assets and shows it in a TextView, in two steps of the
 * same Runnable. A kind 0 instance reads the whole asset as UTF-8 into a StringBuilder. It then
 * posts a kind 1 instance to the view, and that instance sets the text on the view's thread. Only
 * the kind 0 step should be started by callers; it creates the kind 1 step itself.
 */
package app.ui

import android.widget.TextView
import com.evsatra.mandroid.PrivacyActivity
import java.io.InputStream

// kind 0：读取 privacy.txt；其他：把读到的文本显示到 view
class PrivacyTextLoader private constructor(val kind: Int, val view: TextView, val target: Any) : Runnable {

    constructor(activity: PrivacyActivity, view: TextView) : this(0, view, activity)
    constructor(view: TextView, sb: StringBuilder) : this(1, view, sb)

    override fun run() {
        when (kind) {
            0 -> {
                val activity = target as PrivacyActivity
                val stringBuilder = StringBuilder()
                var inputStream: InputStream? = null
                try {
                    inputStream = activity.assets.open("privacy.txt")
                    // The buffer is sized from available() and filled by a single read call.
                    val bytes = ByteArray(inputStream.available())
                    inputStream.read(bytes)
                    stringBuilder.append(String(bytes, Charsets.UTF_8))
                } catch (e: Exception) {
                    // On failure the builder keeps whatever was appended, which is nothing if the
                    // open or read threw.
                    e.printStackTrace()
                } finally {
                    try {
                        inputStream?.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Posted even when reading failed, so the view then receives an empty string.
                view.post(PrivacyTextLoader(view, stringBuilder))
            }
            else -> {
                val sb = target as StringBuilder
                view.text = sb.toString()
            }
        }
    }
}
