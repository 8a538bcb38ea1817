/*
 * Builds the main screen from hard-coded content and shows a non-cancelable privacy dialog each
 * time the activity is created. onCreate first fills tabGroups with three groups of Tab objects
 * whose items are maps with title, price, desc and img entries. It then hands the groups to a
 * ViewPager2 that shows one TabsFragment page per group. Swiping is turned off, so pages change
 * through the TabLayout, which TabSelectSync and PageSelectSync keep in step with the pager. Last,
 * the agreement text gets a span over each privacy-policy marker and the dialog opens with its two
 * buttons wired to NavClickListener.
 */
package com.evsatra.mandroid

import android.app.Dialog
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import base.BaseActivity
import com.google.android.material.tabs.TabLayout
import kotlin.jvm.internal.Ref
import ui.ImageItemFactory
import ui.ItemEditor
import ui.ItemFactory
import app.ui.NavClickListener
import app.ui.PrivacyLinkSpan
import app.ui.Tab
import app.ui.TabsFragment

class MainActivity : BaseActivity() {

    /**
     * The outer list holds one entry per pager page and each inner list holds that page's tabs. It
     * is filled before the adapter is attached, because the adapter reads its size and elements
     * straight from this list.
     */
    val tabGroups = arrayListOf<ArrayList<Tab>>()

    companion object {
        val initialTab = 0
    }

    /**
     * Setup runs in one pass: the data, then the pager and tab syncing, and the dialog is created
     * and shown last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must come before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.activity_main)
        // 状态栏使用深色图标和文字
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // 第一层
        tabGroups.add(arrayListOf<Tab>().apply {
            // 第二层
            add(
                Tab(
                    "好物",
                    TabType.GOODS,
                    arrayListOf<HashMap<String, Any>>().apply {
                        // Items are built as a chain. Each ItemFactory.chain call receives this
                        // list, the previous item and a new title, and ItemEditor.set then gives
                        // the result a price and a drawable; only item10 is added to the list
                        // here.
                        val hashMap = hashMapOf<String, Any>()
                        hashMap["title"] = "【姐妹们，神器！】猫卖399，我们炒底了！！！"
                        hashMap["price"] = "￥49.9"
                        hashMap["img"] = R.drawable.a1
                        val item2 = ItemFactory.chain(
                            this,
                            hashMap,
                            "title",
                            "双肩包女大学生背包书包新款大容量多隔层轻便高中开学百搭旅行包"
                        )
                        ItemEditor.set(item2, "price", "￥74.2", R.drawable.a2, "img")
                        val item3 = ItemFactory.chain(this, item2, "title", "西班牙订单 线下899外码原单春季男高端麂皮绒棒球领休闲夹克外套")
                        ItemEditor.set(item3, "price", "￥98.00", R.drawable.a3, "img")
                        val item4 = ItemFactory.chain(this, item3, "title", "蓝色双扣褶皱美式高街直筒裤牛仔裤女男宽松高腰阔腿长裤子夏季潮")
                        ItemEditor.set(item4, "price", "￥89.98", R.drawable.a4, "img")
                        val item5 = ItemFactory.chain(this, item4, "title", "加厚特大号收纳箱家用学生宿舍塑料储物盒子零食玩具衣服整理箱子")
                        ItemEditor.set(item5, "price", "￥45.00", R.drawable.a5, "img")
                        val item6 = ItemFactory.chain(this, item5, "title", "中华风粉蓝色齐胸lolita连衣裙jsk洛丽塔可爱仙气在逃公主裙日常")
                        ItemEditor.set(item6, "price", "￥258", R.drawable.a6, "img")
                        val item7 = ItemFactory.chain(this, item6, "title", "【正品】逸丞新款米卡其上市，时尚素雅，金秋同款底踢毽舒服高弹")
                        ItemEditor.set(item7, "price", "￥138", R.drawable.a7, "img")
                        val item8 = ItemFactory.chain(this, item7, "title", "韩版甜辣风毛绒兔子短袖T恤男女夏季宽松国潮复古小个子纯棉上衣")
                        ItemEditor.set(item8, "price", "￥36.9", R.drawable.a8, "img")
                        val item9 = ItemFactory.chain(this, item8, "title", "家用漱口杯浴室卫生间刷牙杯北欧ins风牙缸牙刷儿童情侣洗漱杯子")
                        ItemEditor.set(item9, "price", "￥3.8", R.drawable.a9, "img")
                        val item10 = ItemFactory.chain(this, item9, "title", "原版！小众斜挎帆布包包女2023春夏新款韩版大容量单肩腋下托特包")
                        ItemEditor.set(item10, "price", "￥79.00", R.drawable.a10, "img")
                        add(item10)
                    }
                )
            )
        })
        // 第一层
        tabGroups.add(arrayListOf<Tab>().apply {
            // 第二层
            add(
                Tab(
                    "推荐",
                    TabType.REC,
                    arrayListOf<HashMap<String, Any>>().apply {
                        // dataEntity is passed both as the source item and as the last argument of
                        // ImageItemFactory.chain, and the returned item then has its title written
                        // directly.
                        val dataEntity = hashMapOf<String, Any>()
                        dataEntity["title"] =
                            "吴昊原名谢昊在小时候因为家族斗争，被迫离家自己的家族，老爷留了一块自己的玉佩给吴昊，作为日后相认的信物。离开家族的吴昊做起了外卖员，在叶家家主的指示下和叶雪结婚，做了叶家的上门女婿。"
                        dataEntity["desc"] = "网友：超级赘婿之叶家风云，2443已阅读"
                        val item2 = ImageItemFactory.chain(R.drawable.mc1, dataEntity, "img", this, dataEntity)
                        item2["title"] =
                            "一个毫不起眼的废物女婿，平时勤勤恳恳唯唯诺诺只会被众人欺辱看不起，从来也不会拒绝别人，谁承想他竟然拥有富可敌国的财富，反应过来的众人纷纷认错讨好他！"
                        ItemEditor.set(item2, "desc", "网友：废婿逆天，19847阅读", R.drawable.mc2, "img")
                        val item3 = ItemFactory.chain(this, item2, "title", "顾少泽妻子的设计公司面临财产危机欠钱发不出工资，丈夫娘同意借给他们一百万但前提条件是要他们离婚。在万般无奈之下，顾少泽决定为妻子分担压力回到顾家分割家产。")
                        ItemEditor.set(item3, "desc", "网友：女婿驾到，3947已阅读", R.drawable.mc3, "img")
                        val item4 = ItemFactory.chain(this, item3, "title", "华夏兵王李小天 在一次执行任务中亲眼见到小乐被杀害，小乐临死前委托小天照顾自己的妹妹苏 澜小姐，夜色ktv的老总，并前往青琴市去找寻将军令的下落。")
                        ItemEditor.set(item4, "desc", "网友：试婚之热恋99天，5194已阅读", R.drawable.mc4, "img")
                        val item5 = ItemFactory.chain(this, item4, "title", "神医周思成在一次意外中抢救无效而亡，这之后他转世成为了赵新成002号实验体，不会武功的赵新成再次遇见了痴情于他的孙茹月，并且在她面对路边小流氓骚扰的时候解救了她。")
                        ItemEditor.set(item5, "desc", "网友：凤鸣九天，7653已阅读", R.drawable.mc5, "img")
                        add(item5)
                    }
                )
            )
            // 第二层
            add(
                Tab(
                    "剧场",
                    TabType.OPERA,
                    arrayListOf<HashMap<String, Any>>().apply {
                        // The two factories alternate here. ImageItemFactory.chain calls pass a
                        // drawable with the img key, ItemFactory.chain calls pass a title with the
                        // title key, and ItemEditor.set sets a title and an image on every other
                        // item.
                        val dataEntity = hashMapOf<String, Any>()
                        dataEntity["title"] = "生活本无波澜，怪你太过期盼。"
                        val item2 = ImageItemFactory.chain(R.drawable.xq1, dataEntity, "img", this, dataEntity)
                        ItemEditor.set(item2, "title", "我莫名又来了孤独感，可这城市分明人山人海。", R.drawable.xq2, "img")
                        val item3 = ItemFactory.chain(this, item2, "title", "世界上再美的风景，都不及回家的那段路。")
                        val item4 = ImageItemFactory.chain(R.drawable.xq3, item3, "img", this, item3)
                        ItemEditor.set(item4, "title", "青春终将散场 唯独记忆永不腐朽", R.drawable.xq4, "img")
                        val item5 = ItemFactory.chain(this, item4, "title", "仗剑红尘已是癫，有酒平步上青天。")
                        val item6 = ImageItemFactory.chain(R.drawable.xq5, item5, "img", this, item5)
                        ItemEditor.set(item6, "title", "永忆江湖归白发，欲回天地入扁舟。", R.drawable.xq6, "img")
                        val item7 = ItemFactory.chain(this, item6, "title", "青丝蘸白雪，来路生云烟")
                        val item8 = ImageItemFactory.chain(R.drawable.xq7, item7, "img", this, item7)
                        ItemEditor.set(item8, "title", "温一壶往事，与你共浇杯", R.drawable.xq8, "img")
                        val item9 = ItemFactory.chain(this, item8, "title", "揣着一口袋的开心满载而归。")
                        val item10 = ImageItemFactory.chain(R.drawable.xq9, item9, "img", this, item9)
                        ItemEditor.set(item10, "title", "找不到答案的时候就走出去看看", R.drawable.xq10, "img")
                        add(item10)
                    }
                )
            )
            // 第二层
            add(
                Tab(
                    "剧照",
                    TabType.IMAGE,
                    arrayListOf<HashMap<String, Any>>().apply {
                        // This group starts from an empty map and only passes drawables qw1 to qw7
                        // through ImageItemFactory.chain; qw8 is written straight into item8
                        // before it is added.
                        val dataEntity = hashMapOf<String, Any>()
                        val item2 = ImageItemFactory.chain(R.drawable.qw1, dataEntity, "img", this, dataEntity)
                        val item3 = ImageItemFactory.chain(R.drawable.qw2, item2, "img", this, item2)
                        val item4 = ImageItemFactory.chain(R.drawable.qw3, item3, "img", this, item3)
                        val item5 = ImageItemFactory.chain(R.drawable.qw4, item4, "img", this, item4)
                        val item6 = ImageItemFactory.chain(R.drawable.qw5, item5, "img", this, item5)
                        val item7 = ImageItemFactory.chain(R.drawable.qw6, item6, "img", this, item6)
                        val item8 = ImageItemFactory.chain(R.drawable.qw7, item7, "img", this, item7)
                        item8["img"] = R.drawable.qw8
                        add(item8)
                    }
                )
            )
        })
        // 第一层
        tabGroups.add(arrayListOf<Tab>().apply {
            // 第二层
            add(
                Tab(
                    "我的",
                    TabType.SETTING,
                    arrayListOf<HashMap<String, Any>>().apply {
                        // Settings rows carry only a title and are added directly, in the order
                        // clear cache, privacy policy, about.
                        val clearCache = hashMapOf<String, Any>()
                        clearCache["title"] = "清理缓存"
                        add(clearCache)
                        val privacy = hashMapOf<String, Any>()
                        privacy["title"] = "隐私政策"
                        add(privacy)
                        val about = hashMapOf<String, Any>()
                        about["title"] = "关于"
                        add(about)
                    }
                )
            )
        })
        val layout: TabLayout = findViewById(R.id.tabLayout)
        val pager: ViewPager2 = findViewById(R.id.viewPager)

        // 默认情况ViewPager2可以左右滑动切换页面，如果想去掉左右滑动切换页面效果以下代码可以实现
        pager.isUserInputEnabled = false // 禁用首页页面滑动翻页
        // FragmentStateAdapter(this) ties the page fragments to this activity's lifecycle.
        // getItemCount returns tabGroups.size, so there are three pages.
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = tabGroups.size
            override fun createFragment(position: Int): Fragment {
                // Each page is the TabsFragment of its group.
                return TabsFragment(tabGroups[position])
            }
        }
        // This is a two-way sync: selecting a tab sets pager.currentItem, and a selected page
        // selects the tab at the same index. With swiping off, tab taps are the user's way to
        // change pages.
        layout.addOnTabSelectedListener(TabSelectSync(pager))
        pager.registerOnPageChangeCallback(PageSelectSync(layout))
        // Holder for the dialog, handed to the continue listener before the dialog exists. Its
        // element is set after create() and before show(), so it is filled before either button
        // can be tapped.
        val ref = Ref.ObjectRef<Dialog>()
        // 弹出隐私政策弹窗
        val dialogView = layoutInflater.inflate(R.layout.privacy_modal, null)
        dialogView.findViewById<TextView>(R.id.tv_agreement).apply {
            // The agreement copy comes from the privacy_modal layout, so the marker positions
            // depend on that text.
            val link = text.toString()
            val style = SpannableString(link)
            val len = link.length
            var end = 0
            var i = link.indexOf("《隐私政策》") // 获取策略高亮文本开始下标

            // 动态处理协议链接
            while (end < len && i != -1) {
                // The marker 《隐私政策》 is six characters long, so end = i + 6. For example, in a text
                // of length 10 with the marker at index 3, the span covers [3, 9) and the next
                // search starts at 9; the loop stops when indexOf returns -1 or end reaches the
                // length.
                end = i + 6
                // 设置协议高亮部分文本样式
                if (end <= len) {
                    // SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the start of the range join
                    // the span and keeps text inserted at its end outside it.
                    style.setSpan(
                        PrivacyLinkSpan(this@MainActivity), i, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                // Searching from end means matches never overlap and each marker gets one span.
                i = link.indexOf("《隐私政策》", end)
            }
            // Without this assignment the spans would stay on the local copy and never reach the
            // view.
            text = style
            // LinkMovementMethod routes taps on the view to any clickable spans in its text;
            // without it such spans would not react to touches.
            movementMethod = LinkMovementMethod()
        }

        // 拒绝使用
        dialogView.findViewById<View>(R.id.tv_reject).setOnClickListener(
            NavClickListener(this)
        )

        // 继续使用
        dialogView.findViewById<View>(R.id.tv_go_on).setOnClickListener(
            NavClickListener(ref)
        )
        // setCancelable(false) keeps back presses and outside taps from closing the dialog, which
        // leaves the two buttons as the way out. The reject listener was given the activity and
        // the continue listener the dialog holder.
        AlertDialog.Builder(this).apply {
            setView(dialogView)
            setCancelable(false)
        }.create().apply {
            ref.element = this
            show()
        }
    }
}
