/*
 * Mirrors the pager onto the TabLayout: each page the pager selects also selects the tab at the
 * same index.
 */
package com.evsatra.mandroid

import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

class PageSelectSync(private val layout: TabLayout) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        layout.selectTab(
            layout.getTabAt(
                position
            ), true
        )
    }
}
