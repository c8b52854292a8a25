package com.dormelia.salad.editor.data

import e.k.a.SpCache

/**
 * 一些sp缓存
 */
object EditorSpCache : SpCache() {

    /**
     * Entries of this object are stored under this table name.
     */
    override fun getTableName() = "editor_sp_cache"

    /**
     * Defaults to false until first set.
     */
    var showedVideoCut by booleanPref(false, "showed_video_cut")

}
