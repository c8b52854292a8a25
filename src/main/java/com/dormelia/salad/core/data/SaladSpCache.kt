package com.dormelia.salad.core.data

import e.k.a.e_2

/**
 * Members may have no callers in this module, so unused warnings are silenced.
 */
@Suppress("unused")

object SaladSpCache : e_2() {

    override fun b(): String {
        return "salad_sp_cache"
    }

    var finishedFirstExported by a(
        false,
        "finish_first_exported"
    )

    var firstInstallTime: Long by e.k.a.i.e_2(
        0L,
        "first_install_time",
        false
    )


    var userToken by e(
        "",
        "user_login_token"
    )

    /**
     * The stored key is "salad_resource_load". Changing either string changes what installs that
     * already saved a value will read.
     */
    var resourceKey: String by e("wEhsefVR1RSTctDTMY/DZDWLRylBibcdB3SkH6MiG2Q4jiM+eiTq1gWdDT1x70tU", "salad_resource_load")

    var selectResolution by d(0, "salad.resolution",)

    var shownSwitchResolution by a(false,"shown_switch_resolution")

    /**
     * Unlike the other flags here, this one starts as true, so watermarking is on until it is
     * turned off.
     */
    var addWatermark by a(true, "salad_add_watermark")

    var lastPastedMusicLink by e("","last_pasted_music_link")

    var currentMusic by e("","current_music_name")

    var preMusic by e("","pre_music_name")




}
