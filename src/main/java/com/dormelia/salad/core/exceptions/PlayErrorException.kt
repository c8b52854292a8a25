package com.dormelia.salad.core.exceptions

/**
 * A playback failure whose optional msg is passed to Exception unchanged.
 */
class PlayErrorException(msg: String? = null) : Exception(msg) {
    // 播放失败
}
