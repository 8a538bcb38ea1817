/*
 * Five list kinds; reordering the constants changes each one's ordinal.
 */
package com.evsatra.mandroid

// 列表类型：ordinal 即 RecyclerView 的 viewType
enum class TabType {
    GOODS, REC, OPERA, IMAGE, SETTING
}
