/*
 * Keeps home-screen flags and a set of popup ids in one named cache, each property read and
 * written through its own key.
 */
package com.dormelia.salad.home.cache

import com.dormelia.salad.core.sp.SpCache

internal object HomeSpCache : SpCache() {

    /**
     * Name of the store that every delegated property below reads and writes.
     */
    override fun getSpName(): String = "salad_home_sp_cache"

    var contractAgreed: Boolean by spBoolean(key = "home_contract_policy")

    var firstPopupShown: Boolean by spBoolean(key = "home_operate_show")

    var shownPopupIds: MutableSet<String> by spStringSet("ad_cache", false)

    var isSettingOn: Boolean by spBoolean(false, "showed_first_login")

    var guideShown: Boolean by spBoolean(key = "app_guide_show")

    var payWallShown: Boolean by spBoolean(key = "app_paywall_show")

}
