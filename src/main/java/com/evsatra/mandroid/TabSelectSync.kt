/*
 * Moves the ViewPager2 to the index of whichever tab is selected and ignores null tabs; the
 * unselect and reselect events do nothing.
 */
package com.evsatra.mandroid

import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

class TabSelectSync(private val pager: ViewPager2) : TabLayout.OnTabSelectedListener {
    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            pager.currentItem = it.position
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
