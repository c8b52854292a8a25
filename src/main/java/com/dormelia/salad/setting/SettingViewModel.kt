/*
 * Holds a RedeemRepository instance created together with the settings ViewModel.
 */
package com.dormelia.salad.setting

import app.main.feature.setting.data.RedeemRepository
import com.dormelia.salad.core.arch.CoreViewModel

/**
 * SettingViewModel（设置 ViewModel）。
 */
class SettingViewModel : CoreViewModel() {
    val settingStore = RedeemRepository()
}
