/*
 * Reports an operation-placement event under the id Operation_tracking through
 * AdvanceStatistic.reportEvent.
 */
package advance.statistic

//运营位埋点
fun reportOperationTracking(
    action: String, // 点击动作
    pos: String, // 广告位编号
    id: String, // 开屏Banner id
    idKey: String, // 开屏id或Banner id
    type: String, // 广告类型
    typeId: String, // 内容id type
    typeUrl: String, //网址
    userId: String, // 用户群体
    country: String, // 国家
    language: String, // 语言
    startTime: String, // 投放时间
    endTime: String // 结束时间
) {
    AdvanceStatistic.reportEvent("Operation_tracking") {
        it["action"] = action
        it["g_sub_number"] = pos
        it["g_banner_id"] = id
        // The id is stored twice, under g_banner_id and under the key named by idKey. If idKey
        // matches an earlier key such as action, that entry is overwritten.
        it[idKey] = id
        // Optional fields are added only when non-empty, so an empty string leaves the key out
        // rather than sending a blank value.
        if (type.isNotEmpty()) it["g_material_type"] = type
        if (typeId.isNotEmpty()) it["g_id_type"] = typeId
        if (typeUrl.isNotEmpty()) it["g_goto_url"] = typeUrl
        if (userId.isNotEmpty()) it["g_user_crowd"] = userId
        if (country.isNotEmpty()) it["g_user_countrie"] = country
        if (language.isNotEmpty()) it["g_user_language"] = language
        if (startTime.isNotEmpty()) it["g_release_time"] = startTime
        if (endTime.isNotEmpty()) it["g_closing_time"] = endTime
    }
}
