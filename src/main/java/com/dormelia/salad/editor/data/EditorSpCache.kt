/*
 * Exposes one editor boolean, default false, through SpCache's spBoolean delegate under
 * editor_sp_cache.
 */
package com.dormelia.salad.editor.data

import com.dormelia.salad.core.sp.SpCache

/**
 * 一些sp缓存
 */
object EditorSpCache : SpCache() {

    override fun getSpName() = "editor_sp_cache"

    var showedVideoCut by spBoolean(false, "showed_video_cut")

}
