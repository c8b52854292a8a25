/*
 * Holds the music choice for a video being edited and hands it to the shared MoviePlanManager.
 * changeMusic takes a track and its length; when the track is shorter than the video, it joins
 * extra audio on the IO dispatcher into a new uniquely named mp3 and uses that file. It then
 * records the previous and current names in SaladSpCache. refreshMusicInfo must run only after
 * changeMusic, because it reads the lateinit musicConcatInfo and needs a music path to be set. The
 * player reports playback state through changed.
 */
package com.dormelia.salad.editor.music

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dormelia.salad.core.arch.CoreViewModel
import com.dormelia.salad.core.data.SaladSpCache
import app.codec.MoviePlanManager
import e.a.a.a.log.AppLog
import app.common.StorageDirs
import app.editor.audio.concatAudio
import core.media.app.editor.audio.MusicPlayer
import app.editor.audio.musicPoints
import app.editor.model.MusicInfo
import core.util.common.misc.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class MusicViewModel : CoreViewModel() {
    val musicHelper = MoviePlanManager.instance

    /**
     * Created on first use; its callback forwards every playback state it reports to changed.
     */
    val musicManager by lazy {
        MusicPlayer {
            changedData.postValue(it)
        }
    }

    private val musicInfoData = MutableLiveData<MusicInfo?>(null)
    val musicInfo: LiveData<MusicInfo?> = musicInfoData

    private val changedData = MutableLiveData<Boolean>()
    val changed: LiveData<Boolean> = changedData

    lateinit var musicConcatInfo: MusicConcatInfo
    var musicStartTime = 0.0
    var videoDuration = 0.0
    var lastMusicName: String = ""
    var musicName = "Music Name"
    var appliedMusic = ""

    /**
     * Returns true only when the joined file is used. Example: music 20 s, video 30 s gives 10 s
     * joined and concatTime 10. If concatAudio returns false, the original path is kept but
     * concatTime stays 10.
     */
    suspend fun changeMusic(musicPath: String, musicTime: Double, name: String): Boolean {
        var musicTime = musicTime
        var usePath = false
        var musicConcatTime = 0.0
        var music = musicPath
        musicStartTime = musicTime
        AppLog.debug(TAG, "changeMusic $name ${musicTime}s video:${videoDuration}s")
        if (musicTime < videoDuration) {
            val saveDir = StorageDirs.audioDir()
            val concatPath = File(saveDir, "concat_" + AppUtils.uniqueId() + ".mp3").absolutePath
            musicTime = videoDuration - musicTime
            musicConcatTime = musicTime
            AppLog.debug(TAG, "concat ${musicTime}s to music")
            usePath = withContext(Dispatchers.IO) {
                concatAudio(musicTime, musicPath, concatPath)
            }
            if (usePath) {
                music = concatPath
            }
        }
        musicConcatInfo = MusicConcatInfo(musicPath, music, musicConcatTime)
        musicHelper.setMusicPath(music)
        // musicName still holds the previous name here, so this must run before it is reassigned
        // below.
        SaladSpCache.preMusic = musicName
        SaladSpCache.currentMusic = name
        musicName = name
        return usePath
    }

    fun stopMusic(notify: Boolean = true) {
        musicManager.stopPlayback()
        if (notify) {
            changedData.postValue(false)
        }
    }

    /**
     * Posts the music info with beat points for the current music, or null if it is already applied.
     */
    suspend fun refreshMusicInfo() {
        // Throws if no music path has been set yet.
        val path = musicHelper.musicPath!!
        // A path that was already applied posts null, so observers can skip rebuilding.
        if (path == appliedMusic) {
            musicInfoData.postValue(null)
            return
        }
        withContext(Dispatchers.IO) {
            // Marked as applied before the points are computed, so a repeat call with the same
            // path returns early.
            appliedMusic = path
            val concatInfo = musicConcatInfo
            val points = withContext(Dispatchers.IO) {
                // The points come from the original track, not the joined file, so concatTime is
                // passed separately.
                musicPoints(musicStartTime, videoDuration, concatInfo.originMusicPath)
            }
            musicInfoData.postValue(MusicInfo(videoDuration, musicStartTime, musicName, points, musicConcatInfo.concatTime))
        }
    }

    override fun onCleared() {
        musicManager.stopPlayback()
        musicManager.release()
        super.onCleared()
    }

    class MusicConcatInfo(
            val originMusicPath: String,
            val concatMusicPath: String,
            val concatTime: Double) {
        /**
         * Empty value: blank paths and zero extra time.
         */
        constructor() : this("", "", 0.0)

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MusicConcatInfo) return false

            if (originMusicPath != other.originMusicPath) return false
            if (concatMusicPath != other.concatMusicPath) return false
            // compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
            // Double.hashCode below.
            if (concatTime.compareTo(other.concatTime) != 0) return false

            return true
        }

        override fun hashCode(): Int {
            var result = originMusicPath.hashCode()
            result = 31 * result + concatMusicPath.hashCode()
            result = 31 * result + concatTime.hashCode()
            return result
        }

        override fun toString(): String {
            return "MusicConcatInfo(originMusicPath=$originMusicPath, concatMusicPath=$concatMusicPath, concatTime=$concatTime)"
        }
    }

    companion object {
        private const val TAG = "MusicViewModel"
    }
}
