/*
 * Clickable text span that opens PrivacyActivity from the MainActivity it holds, drawn in the link
 * color with no underline.
 */
package app.ui

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.evsatra.mandroid.MainActivity
import com.evsatra.mandroid.PrivacyActivity

class PrivacyLinkSpan(val activity: MainActivity) : ClickableSpan() {

    override fun onClick(widget: View) {
        activity.startActivity(Intent(activity, PrivacyActivity::class.java))
    }

    override fun updateDrawState(ds: TextPaint) {
        // The paint's own link color is kept.
        ds.color = ds.linkColor
        ds.isUnderlineText = false
    }

}
