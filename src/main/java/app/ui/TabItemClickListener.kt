/*
 * Handles clicks on list rows shown by TabsFragment. Kind 0 opens GoodsActivity and kind 1 opens
 * DetailActivity, each with the row's map as the "data" extra. Kind 2 is chosen by the title
 * constructor and matches the title text. 关于 opens AboutActivity, 隐私政策 opens PrivacyActivity, 清理缓存
 * only shows a toast, and any other title does nothing.
 */
package app.ui

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.evsatra.mandroid.AboutActivity
import com.evsatra.mandroid.DetailActivity
import com.evsatra.mandroid.GoodsActivity
import com.evsatra.mandroid.PrivacyActivity

// kind：0 商品条目，1 推荐条目，2 设置项（item 为标题）
class TabItemClickListener private constructor(val kind: Int, val item: Any, val fragment: TabsFragment) : View.OnClickListener {

    /**
     * TabsFragment passes 0 for goods rows and 1 for recommendation rows.
     */
    constructor(fragment: TabsFragment, item: HashMap<String, Any>, kind: Int) : this(kind, item, fragment)

    constructor(title: String, fragment: TabsFragment) : this(2, title, fragment)

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                fragment.startActivity(Intent(fragment.requireActivity(), GoodsActivity::class.java).apply {
                    // A HashMap is Serializable, so it travels as a serializable extra under the
                    // key "data".
                    putExtra("data", item as HashMap<*, *>)
                })
            }
            1 -> {
                fragment.startActivity(Intent(fragment.requireActivity(), DetailActivity::class.java).apply {
                    putExtra("data", item as HashMap<*, *>)
                })
            }
            else -> {
                // Only the title constructor puts a String in item; it always sets kind 2.
                val title = item as String
                val intent = when (title) {
                    "关于" -> Intent(fragment.requireActivity(), AboutActivity::class.java)
                    "隐私政策" -> Intent(fragment.requireActivity(), PrivacyActivity::class.java)
                    "清理缓存" -> {
                        Toast.makeText(fragment.requireContext(), "清理成功！", Toast.LENGTH_SHORT).show()
                        // Returns before startActivity because no intent was built.
                        return
                    }
                    else -> return
                }
                // Reached only for the two titles that built an intent.
                fragment.startActivity(intent)
            }
        }
    }
}
