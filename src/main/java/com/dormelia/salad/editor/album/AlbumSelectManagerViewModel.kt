/*
 * Holds the album screen's shared state as LiveData for the activity, the picker and its lists.
 * Selection changes only through selectMedia and unselectMedia. These keep selectedList free of
 * duplicates and no longer than photoRange.max, and publish its size in countData. canJump checks
 * the full range before the editor opens. The album, scroll position, rebind flag, frame type and
 * preview requests are plain LiveData written directly by the screens.
 */
package com.dormelia.salad.editor.album

import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dormelia.salad.core.modle.MediaStoreMedia
import com.dormelia.salad.core.modle.PhotoRange
import e.a.a.a.model.MediaStoreAlbum

/**
 * The album screen's selection: the media chosen in order, kept within the template's photo
 * range, the album shown, the frame type, and the media asked for a preview.
 */
class AlbumSelectManagerViewModel : ViewModel() {

    /** The template's range; a range of 0..0 limits nothing (a picker outside a template). */
    var photoRange = PhotoRange(0, 0)

    /** The selected media, in the order they were chosen. */
    val selectedList = arrayListOf<MediaStoreMedia>()
    /**
     * The same list behind a read-only type, so every later change shows through it.
     */
    val selectedMedias: List<MediaStoreMedia> get() = selectedList

    /** How many media are selected. */
    val countData = MutableLiveData(0)
    /**
     * Observers read the count here; only the view model's own methods write countData.
     */
    val selectCount: LiveData<Int> = countData

    /** The index of the album being opened, for its list to show its loading view. */
    val selectionCountData = MutableLiveData<Int>()

    /** The album shown and the adapter position to scroll to in it. */
    val albumLive = MutableLiveData<MediaStoreAlbum>()
    val indexLive = MutableLiveData<Int>()

    /** True asks the lists to rebind every row. */
    val toggleData = MutableLiveData<Boolean>()
    val toggle: LiveData<Boolean> = toggleData

    /**
     * Holds the frame type string the screen currently shows.
     */
    val frameTypeLive = MutableLiveData<String>()
    /** Set once the user confirmed a frame type. */
    var isLimitReached = false

    /** The media long-pressed for a preview, with its cover view. */
    val mediaViewData = MutableLiveData<MediaItemView>()
    val lastMediaData = MutableLiveData<MediaStoreMedia>()

    /**
     * Membership uses the media's equals.
     */
    fun isSelected(media: MediaStoreMedia) = selectedList.contains(media)

    /**
     * A max of 0 means the selection is never full.
     */
    fun isFull() = photoRange.max > 0 && selectedList.size >= photoRange.max

    /** The selection is within the template's range, so the editor can start. */
    fun canJump() = selectedList.size in maxOf(photoRange.min, 1)..(if (photoRange.max > 0) photoRange.max else Int.MAX_VALUE)

    fun selectMedia(media: MediaStoreMedia) {
        // Duplicates and picks past the maximum are dropped silently, and the count is not
        // republished.
        if (isSelected(media) || isFull()) return
        selectedList.add(media)
        countData.value = selectedList.size
    }

    fun unselectMedia(media: MediaStoreMedia) {
        // The count is published only when something was actually removed.
        if (selectedList.remove(media)) countData.value = selectedList.size
    }

    /** Position of [media] in the shown album's list, after its header row; 0 when not in it. */
    fun getMediaPosition(media: MediaStoreMedia) = (albumLive.value?.medias?.indexOf(media) ?: -1) + 1

    fun setCurrentAlbum(album: MediaStoreAlbum?) {
        albumLive.value = album
    }

    /** Scrolls the shown album to [media]. */
    fun setCurrentMedia(media: MediaStoreMedia) {
        indexLive.value = getMediaPosition(media)
    }

    fun setFrameType(frameType: String) {
        frameTypeLive.value = frameType
    }

    /**
     * A data class, so two records are equal when both the media and the view are equal.
     */
    data class MediaItemView(val media: MediaStoreMedia, val iv: ImageView)
}
