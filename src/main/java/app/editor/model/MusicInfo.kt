/*
 * Serializable holder of durations, a name, waveform points and a concat time, all defaulting
 * empty.
 */
package app.editor.model

import java.io.Serializable

class MusicInfo(
    val videoTime: Double = 0.0,
    val musicTime: Double = 0.0,
    val musicName: String = "",
    val musicData: List<PercentValue> = emptyList(),
    val musicConcatTime: Double = 0.0,
) : Serializable
