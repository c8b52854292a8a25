package com.dormelia.salad.core.data

import com.dormelia.salad.core.sp.SpCache

/**
 * Members may have no callers in this module, so unused warnings are silenced.
 */
@Suppress("unused")

object SaladSpCache : SpCache() {

    override fun getSpName(): String {
        return "salad_sp_cache"
    }

    var finishedFirstExported by spBoolean(
        false,
        "finish_first_exported"
    )

    var firstInstallTime: Long by spLong(
        0L,
        "first_install_time",
        false
    )


    var userToken by spString(
        "",
        "user_login_token"
    )

    /**
     * The stored key is "salad_resource_load". Changing either string changes what installs that
     * already saved a value will read.
     */
    var resourceKey: String by spString("wEhsefVR1RSTctDTMY/DZDWLRylBibcdB3SkH6MiG2Q4jiM+eiTq1gWdDT1x70tU", "salad_resource_load")

    var selectResolution by spInt(0, "salad.resolution",)

    var shownSwitchResolution by spBoolean(false,"shown_switch_resolution")

    /**
     * Unlike the other flags here, this one starts as true, so watermarking is on until it is
     * turned off.
     */
    var addWatermark by spBoolean(true, "salad_add_watermark")

    var lastPastedMusicLink by spString("","last_pasted_music_link")

    var currentMusic by spString("","current_music_name")

    var preMusic by spString("","pre_music_name")

    var shownAutoResolution by spBoolean(false, "shown_auto_resolution")

    var autoResolution by spBoolean(false, "auto_resolution")
    /** The object itself, for the callers that reach it as SaladSpCache.instance. */
    val instance: SaladSpCache get() = this

    /** The same preference as selectResolution, under the name its readers use. */
    var selectResolution2: Int
        get() = selectResolution
        set(value) { selectResolution = value }

    /** The same preference as addWatermark, under the name its readers use. */
    var addWatermark2: Boolean
        get() = addWatermark
        set(value) { addWatermark = value }
}
