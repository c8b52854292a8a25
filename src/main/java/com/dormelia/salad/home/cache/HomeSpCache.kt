package com.dormelia.salad.home.cache

import com.dormelia.salad.core.sp.SpCache

/**
 * Values live in the preferences file named by getSpName; renaming that file or any key below
 * loses what was stored before.
 */
internal object HomeSpCache : SpCache() {

    override fun getSpName(): String = "salad_home_sp_cache"

    var isContractLoad: Boolean by spBoolean(key = "home_contract_policy")

    var showOperate: Boolean by spBoolean(key = "home_operate_show")

    var cachePopupIdSet: MutableSet<String> by spStringSet("ad_cache", false)

    var showedFirstLogin: Boolean by spBoolean(false, "showed_first_login")

    var showGuide: Boolean by spBoolean(key = "app_guide_show")

    var showPayWall: Boolean by spBoolean(key = "app_paywall_show")

}
