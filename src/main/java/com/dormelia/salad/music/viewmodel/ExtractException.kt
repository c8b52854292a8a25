package com.dormelia.salad.music.viewmodel

/**
 * errorCode is expected to be one of the companion constants; the message defaults to empty.
 */
class ExtractException(val errorCode: Int, message: String = "") : RuntimeException(message) {

    companion object {
        const val ERROR_NO_AUDIO_TRACK = 0
        const val ERROR_EXTRACT_FAILED = 1

        /**
         * Creates an exception with the given error code and an empty message
         */
        fun create(errorCode: Int): ExtractException {
            // Uses the default empty message, so errorCode is the only detail carried.
            return ExtractException(errorCode)
        }
    }
}
