/*
 * Turns one click into either finishing an activity or dismissing a dialog, depending on which
 * constructor built the listener. Each public constructor fixes a kind code from its argument type
 * and stores the argument as target. onClick switches on that code and casts target back to the
 * same type. The dialog is reached through a Ref.ObjectRef, so it is read at click time rather
 * than when the listener is built.
 */
package app.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.evsatra.mandroid.AboutActivity
import com.evsatra.mandroid.MainActivity
import com.evsatra.mandroid.PrivacyActivity
import com.evsatra.mandroid.WebActivity
import kotlin.jvm.internal.Ref

// kind：0 关于页，1 主页，2 对话框，3 隐私页，4 网页
class NavClickListener private constructor(val kind: Int, val target: Any) : View.OnClickListener {

    constructor(activity: AboutActivity) : this(0, activity)
    constructor(activity: MainActivity) : this(1, activity)
    /**
     * The holder's element is read only when clicked, so it can be assigned after this listener
     * exists; a null element makes the click do nothing.
     */
    constructor(dialog: Ref.ObjectRef<*>) : this(2, dialog)
    constructor(activity: PrivacyActivity) : this(3, activity)
    constructor(activity: WebActivity) : this(4, activity)

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val activity = target as AboutActivity
                activity.finish()
            }
            1 -> {
                val activity = target as MainActivity
                activity.finish()
            }
            2 -> {
                val dialog = target as Ref.ObjectRef<*>
                (dialog.element as AlertDialog?)?.dismiss()
                return
            }
            3 -> {
                val activity = target as PrivacyActivity
                activity.finish()
            }
            else -> {
                // Only the WebActivity constructor sets kind 4, so this branch covers it.
                val activity = target as WebActivity
                activity.finish()
            }
        }
    }
}
