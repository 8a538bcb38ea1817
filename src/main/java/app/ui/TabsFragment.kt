/*
 * Shows a list of Tab pages as a TabLayout header above a ViewPager2. The pager's own adapter
 * makes one page per tab, and each page is a vertical RecyclerView. Each page gets an ItemAdapter
 * for its tab index, which picks the row layout and binding from that tab's TabType. Two listeners
 * keep the selected tab and the current page in step. Goods, recommendation and setting rows hand
 * their clicks to TabItemClickListener.
 */
package app.ui

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.evsatra.mandroid.R
import com.evsatra.mandroid.TabType

/**
 * Both adapters read tabs directly at bind time, so its contents define the page count and rows.
 */
class TabsFragment(val tabs: ArrayList<Tab>) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.maintab, container, false)

        val tabLayout = view.findViewById<TabLayout>(R.id.mainTab)
        for (i in tabs.indices) {
            val newTab = tabLayout.newTab()
            newTab.setText(tabs[i].title)
            // Only the first tab added is selected, because tabCount is 0 only then.
            tabLayout.addTab(newTab, tabLayout.tabCount == 0)
        }
        // A lone tab hides the header; for example, one Tab gives GONE, while two give VISIBLE.
        tabLayout.visibility = if (tabs.size > 1) View.VISIBLE else View.GONE

        val viewPager2 = view.findViewById<ViewPager2>(R.id.viewPager)
        viewPager2.setAdapter(object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = tabs.size
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Pages built by onCreateViewHolder are always RecyclerViews; the as? check only returns early for
                // any other view.
                val recyclerView = holder.itemView as? RecyclerView ?: return
                recyclerView.apply {
                    // Set again on every bind, so a recycled page gets a fresh layout manager.
                    setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
                    // A new adapter per bind captures this page's tab index.
                    setAdapter(ItemAdapter(position))
                    // A rebound page keeps its decoration, so the check stops the spacing being
                    // added twice.
                    if (itemDecorationCount == 0) addItemDecoration(SpacingDecoration())
                }
            }
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // 显式指定LayoutParams以使用match_parent常量
                val params = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // ViewPager2 requires pages that fill it, hence the MATCH_PARENT params.
                return PageViewHolder(RecyclerView(parent.context, null).apply {
                    layoutParams = params
                })
            }
        })
        // A swipe selects the matching tab, and a tab tap moves the pager. The echo call from each
        // side targets the position already shown.
        viewPager2.registerOnPageChangeCallback(TabPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabSelectedListener(viewPager2))

        return view
    }

    /**
     * Holder for the per-tab page RecyclerViews.
     */
    class PageViewHolder(view: RecyclerView) : RecyclerView.ViewHolder(view)

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class TabPageChangeListener(private val tabLayout: TabLayout) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // Tab and page indices match because both come from the same tabs list.
            tabLayout.selectTab(tabLayout.getTabAt(position), true)
        }
    }

    class TabSelectedListener(private val viewPager2: ViewPager2) : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.let {
                // Uses the default setCurrentItem, which animates the change.
                viewPager2.setCurrentItem(it.position)
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {}
        override fun onTabReselected(tab: TabLayout.Tab?) {}
    }

    /**
     * listPosition is the index in tabs of the page this adapter fills.
     */
    inner class ItemAdapter(private val listPosition: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = tabs[listPosition].data.size
        /**
         * Every row in one tab shares the tab's type, whatever the position.
         */
        override fun getItemViewType(position: Int): Int = tabs[listPosition].type.ordinal
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = tabs[listPosition].data[position]
            val currentType = getItemViewType(position)
            holder.itemView.apply {
                when (currentType) {
                    TabType.GOODS.ordinal -> {
                        findViewById<TextView>(R.id.title).text = data["title"] as String
                        // The price must be a String; for example, "99" shows as 好物价：99.
                        findViewById<TextView>(R.id.desc).text = "好物价：${data["price"] as String}"
                        // img must hold an Int drawable resource id.
                        findViewById<ImageView>(R.id.img).setImageResource(data["img"] as Int)
                        setOnClickListener(TabItemClickListener(this@TabsFragment, data, 0))
                    }
                    TabType.REC.ordinal -> {
                        findViewById<TextView>(R.id.title).text = data["title"] as String
                        findViewById<TextView>(R.id.desc).text = data["desc"] as String
                        findViewById<ImageView>(R.id.img).setImageResource(data["img"] as Int)
                        setOnClickListener(TabItemClickListener(this@TabsFragment, data, 1))
                    }
                    TabType.OPERA.ordinal -> {
                        findViewById<TextView>(R.id.title).text = data["title"] as String
                        findViewById<ImageView>(R.id.img).setImageResource(data["img"] as Int)
                        // These rows are not clickable; null clears any listener the view held.
                        setOnClickListener(null)
                    }
                    TabType.IMAGE.ordinal -> {
                        // Image rows show only the picture.
                        findViewById<ImageView>(R.id.img).setImageResource(data["img"] as Int)
                        setOnClickListener(null)
                    }
                    TabType.SETTING.ordinal -> {
                        val title = data["title"] as String
                        findViewById<TextView>(R.id.title).text = title
                        // Setting rows pass their title, which the listener matches to choose an
                        // action.
                        setOnClickListener(TabItemClickListener(title, this@TabsFragment))
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Maps the type ordinal to a row layout; SETTING and any other ordinal get
            // item_setting.
            val layoutResId = when (viewType) {
                TabType.GOODS.ordinal -> R.layout.item
                TabType.REC.ordinal -> R.layout.item_rec
                TabType.OPERA.ordinal -> R.layout.item_opera
                TabType.IMAGE.ordinal -> R.layout.item_img
                else -> R.layout.item_setting
            }
            // attachToRoot is false because RecyclerView attaches the row itself.
            val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
            return ItemViewHolder(view)
        }
    }

    inner class SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Each row gets 10dp above and below, so neighbouring rows end up 20dp apart.
            outRect.top = dpToPx(view.context, 10f)
            outRect.bottom = dpToPx(view.context, 10f)
        }
    }

    private fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel; for example, 10dp at density 2.75 gives 27.5 +
        // 0.5 = 28.
        return (dp * density + 0.5f).toInt()
    }
}
