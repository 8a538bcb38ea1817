/*
 * Robolectric tests that drive the app from its launcher intent through the privacy dialog, the
 * bottom tabs, the inner pagers and each list's rows, checking texts, images and the screens each
 * tap opens. The helpers form one flow: launch starts MainActivity, list dismisses the privacy
 * dialog and selects tabs, row scrolls so a position is laid out, and opened turns the last
 * started intent into a running activity. Posted layout and fragment work runs only when the main
 * looper is idled, so the helpers idle after every step that posts work.
 */
package com.evsatra.mandroid

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ui.PrivacyLinkSpan
import app.ui.TabsFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppTest {

    /**
     * Runs the tasks queued on the main looper, so posted layout, fragment and dialog work lands
     * before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the launcher activity of the manifest, as the launcher does. */
    private fun launch(): MainActivity {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // setup drives the activity through create, start, resume and visible; idling afterward
        // lets work posted during those steps run.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Returns the dialog shown most recently in the process, so after a second launch it is that
     * launch's dialog; the cast fails if it is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Shows bottom tab [group] and returns the inner pager's list at inner tab [inner]. */
    private fun list(activity: MainActivity, group: Int, inner: Int = 0): RecyclerView {
        // The privacy dialog is dismissed with its continue button before the tabs behind it are
        // touched.
        dialog().findViewById<View>(R.id.tv_go_on)!!.performClick()
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(group)!!.select()
        idle()
        // The tag "f" plus the position matches how FragmentStateAdapter names page fragments when
        // item ids are positions, so group 1's page is "f1".
        val page = activity.supportFragmentManager.findFragmentByTag("f$group")!!.requireView()
        page.findViewById<TabLayout>(R.id.mainTab).getTabAt(inner)!!.select()
        idle()
        val pager = page.findViewById<ViewPager2>(R.id.viewPager)
        // ViewPager2 keeps its pages in an internal RecyclerView at child 0, and each inner page
        // at position inner is itself a RecyclerView list.
        return (pager.getChildAt(0) as RecyclerView).layoutManager!!.findViewByPosition(inner) as RecyclerView
    }

    private fun row(list: RecyclerView, position: Int): View {
        // Scrolling first makes sure the row is bound and laid out, since findViewByPosition gives
        // null for rows that are not laid out and the !! then fails.
        list.scrollToPosition(position)
        idle()
        return list.layoutManager!!.findViewByPosition(position)!!
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * createdFromResId is the resource id the Robolectric shadow recorded for the drawable, so it
     * can be compared with R.drawable values.
     */
    private fun image(view: View, id: Int) = shadowOf(view.findViewById<ImageView>(id).drawable).createdFromResId

    /** Follows the intent the activity started last, as Android would. */
    private fun <T : Activity> opened(from: Activity, type: Class<T>): T {
        // nextStartedActivity consumes the recorded intent, so each call sees the next start.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // Building from the same intent lets the target read whatever extras the source put in it.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Selecting tab 2 moves the pager there; moving the pager to page 1 selects tab 1. */
    private fun assertInStep(tabs: TabLayout, pager: ViewPager2) {
        tabs.getTabAt(2)!!.select()
        assertEquals(2, pager.currentItem)
        pager.currentItem = 1
        assertEquals(1, tabs.selectedTabPosition)
    }

    @Test
    fun appStartsOnMainActivityWithPrivacyDialog() {
        val activity = launch()
        // App.instance must be the very application object that Robolectric created.
        assertSame(RuntimeEnvironment.getApplication(), App.instance)
        assertTrue(activity.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED))
        assertTrue(dialog().isShowing)
    }

    @Test
    fun privacyDialogLinksRejectAndContinue() {
        val activity = launch()
        val agreement = dialog().findViewById<TextView>(R.id.tv_agreement)!!
        // Only PrivacyLinkSpan instances count: exactly two, and the second must cover the
        // bracketed policy title.
        val spans = (agreement.text as Spanned).getSpans(0, agreement.text.length, PrivacyLinkSpan::class.java)
        assertEquals(2, spans.size)
        assertEquals("《隐私政策》", agreement.text.subSequence((agreement.text as Spanned).getSpanStart(spans[1]), (agreement.text as Spanned).getSpanEnd(spans[1])).toString())
        // Clicking the first span must start PrivacyActivity, which opened checks by class name.
        spans[0].onClick(agreement)
        opened(activity, PrivacyActivity::class.java)

        // Continue hides the dialog and keeps the activity running, while reject on a second
        // launch finishes it.
        dialog().findViewById<View>(R.id.tv_go_on)!!.performClick()
        assertFalse(dialog().isShowing)
        assertFalse(activity.isFinishing)

        // A second launch shows a fresh dialog, which dialog() now returns as the latest.
        val other = launch()
        dialog().findViewById<View>(R.id.tv_reject)!!.performClick()
        assertTrue(other.isFinishing)
    }

    @Test
    fun bottomTabsAndPagerFollowEachOther() {
        val activity = launch()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(3, tabs.tabCount)
        // Swiping is off on the bottom pager, so only tab selection moves it.
        assertFalse(pager.isUserInputEnabled)
        assertInStep(tabs, pager)
        idle()
        // Idling lets the pager attach the group 1 fragment before its tabs list is read.
        assertEquals("推荐", (activity.supportFragmentManager.findFragmentByTag("f1") as TabsFragment).tabs[0].title)

        // Turning the phone keeps the screen and its pages.
        val turned = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The landscape qualifier changes the configuration, and configurationChange applies it to
        // the activity as a rotation would; all three bottom tabs must still be there afterward.
        RuntimeEnvironment.setQualifiers("+land")
        turned.configurationChange()
        idle()
        assertEquals(3, turned.get().findViewById<TabLayout>(R.id.tabLayout).tabCount)
    }

    @Test
    fun groupPagesShowTheirInnerTabs() {
        val activity = launch()
        list(activity, 0)
        val goods = activity.supportFragmentManager.findFragmentByTag("f0")!!.requireView()
        // The goods group's inner tab strip is gone, so its page shows just the first list.
        assertEquals(View.GONE, goods.findViewById<View>(R.id.mainTab).visibility)

        list(activity, 1)
        val drama = activity.supportFragmentManager.findFragmentByTag("f1")!!.requireView()
        val inner = drama.findViewById<TabLayout>(R.id.mainTab)
        val pager = drama.findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(View.VISIBLE, inner.visibility)
        // Group 1 shows three inner tabs in this order, which are the inner positions 0, 1 and 2
        // that the row tests below use.
        assertEquals(listOf("推荐", "剧场", "剧照"), (0 until inner.tabCount).map { inner.getTabAt(it)!!.text })
        assertInStep(inner, pager)
        // A rebind of a recycled page keeps a single spacing decoration on it.
        idle()
        // Rebinding all inner pages must not stack another spacing decoration on a recycled list,
        // so the count stays at one.
        pager.adapter!!.notifyDataSetChanged()
        idle()
        assertEquals(1, list(activity, 1, 1).itemDecorationCount)
    }

    @Test
    fun goodsRowOpensGoodsScreen() {
        val activity = launch()
        val list = list(activity, 0)
        // The goods list has ten rows; row 9 is the last, and its price text and a10 image must
        // carry over into GoodsActivity.
        assertEquals(10, list.adapter!!.itemCount)
        val row = row(list, 9)
        assertEquals("好物价：￥79.00", text(row, R.id.desc))
        assertEquals(R.drawable.a10, image(row, R.id.img))
        row.performClick()
        val goods = opened(activity, GoodsActivity::class.java)
        // GoodsActivity must show the tapped row's title, price and image, which reach it only
        // through the starting intent.
        assertEquals(text(row, R.id.title), text(goods.window.decorView, R.id.title))
        assertEquals("好物价：￥79.00", text(goods.window.decorView, R.id.price))
        assertEquals(R.drawable.a10, image(goods.window.decorView, R.id.goodsImage))
    }

    @Test
    fun recommendedRowOpensDetailScreen() {
        val activity = launch()
        val list = list(activity, 1, 0)
        assertEquals(5, list.adapter!!.itemCount)
        val row = row(list, 0)
        assertEquals("网友：超级赘婿之叶家风云，2443已阅读", text(row, R.id.desc))
        assertEquals(R.drawable.mc1, image(row, R.id.img))
        row.performClick()
        val detail = opened(activity, DetailActivity::class.java).window.decorView
        assertEquals("网友：超级赘婿之叶家风云，2443已阅读", text(detail, R.id.title))
        // The row's desc text becomes the detail title, and the row's title becomes the
        // description after the fixed label and a newline.
        assertEquals("简介：\n" + text(row, R.id.title), text(detail, R.id.description))
        assertEquals(R.drawable.mc1, image(detail, R.id.goodsImage))
    }

    @Test
    fun operaAndStillRowsBindWithoutTapAction() {
        val activity = launch()
        val opera = list(activity, 1, 1)
        assertEquals(10, opera.adapter!!.itemCount)
        val row = row(opera, 9)
        assertEquals("找不到答案的时候就走出去看看", text(row, R.id.title))
        assertEquals(R.drawable.xq10, image(row, R.id.img))
        // Opera and still rows are bound with no click listener, so tapping them starts nothing.
        assertFalse(row.hasOnClickListeners())

        val stills = list(activity, 1, 2)
        assertEquals(8, stills.adapter!!.itemCount)
        val still = row(stills, 7)
        assertEquals(R.drawable.qw8, image(still, R.id.img))
        assertFalse(still.hasOnClickListeners())
    }

    @Test
    fun settingsRowsClearCacheAndOpenScreens() {
        val activity = launch()
        val list = list(activity, 2)
        // The settings rows come in a fixed order: clear cache, privacy policy, about.
        assertEquals(listOf("清理缓存", "隐私政策", "关于"), (0..2).map { text(row(list, it), R.id.title) })
        row(list, 0).performClick()
        // Clearing the cache only shows a toast, and nextStartedActivity is null, so no screen
        // opens.
        assertEquals("清理成功！", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        row(list, 1).performClick()
        opened(activity, PrivacyActivity::class.java)
        row(list, 2).performClick()
        opened(activity, AboutActivity::class.java)
    }

    @Test
    fun privacyScreenShowsPolicyAndGoesBack() {
        val activity = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get()
        val content = activity.findViewById<TextView>(R.id.content)
        // The loader runs on its own thread, so the test polls for up to five seconds and idles
        // each pass so the posted text can land.
        val end = System.currentTimeMillis() + 5000
        while (content.text.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            idle()
        }
        assertTrue(content.text.startsWith("隐私政策"))
        activity.findViewById<View>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aboutAndWebScreensGoBack() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.findViewById<View>(R.id.back).performClick()
        assertTrue(about.isFinishing)

        // The url extra is the only input WebActivity reads, and the WebView shadow records what
        // loadUrl received.
        val intent = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java).putExtra("url", "file:///android_asset/privacy.txt")
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals("file:///android_asset/privacy.txt", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        web.findViewById<View>(R.id.back).performClick()
        assertTrue(web.isFinishing)
    }

    @Test
    fun goodsAndDetailScreensWithoutDataKeepDefaults() {
        // Started without extras, both screens keep their layout's label text with nothing
        // appended.
        val goods = Robolectric.buildActivity(GoodsActivity::class.java).setup().get()
        assertEquals("好物价：", goods.findViewById<TextView>(R.id.price).text.toString())
        val detail = Robolectric.buildActivity(DetailActivity::class.java).setup().get()
        assertEquals("简介：", detail.findViewById<TextView>(R.id.description).text.toString())
    }
}
