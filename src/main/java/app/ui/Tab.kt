package app.ui

import com.evsatra.mandroid.TabType

/**
 * type picks the row layout and binding used for every entry in data.
 */
data class Tab(
    val title: String,       // TabLayout 标签标题
    val type: TabType,       // RecyclerView 项目类型
    val data: ArrayList<HashMap<String, Any>> // 具体数据条目
)
