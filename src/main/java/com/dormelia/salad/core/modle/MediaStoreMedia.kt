/*
 * Describes one MediaStore item and sends it across Parcels. On construction, the MIME type
 * decides the isImage and isVideo flags and the collection whose content URI, with the id
 * appended, becomes uri. Only the constructor properties are parcelled, so a rebuilt copy
 * recomputes uri and the flags and starts with the selection state and extraInfo reset.
 */
package com.dormelia.salad.core.modle

import android.content.ContentUris
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore

import e.a.a.a.model.MediaStoreAlbum

data class MediaStoreMedia (
    val id: Long,
    val mime: String,
    val dateAddedTimestamp: Long,
    val bucketId: String,
    val duration: Float,
    var cutFrom: Float,
    var cutTo: Float,
    var thumbWidth: Int,
    var thumbHeight: Int,
    val rotation: Int,
    var speedTimes: Float,
) : Parcelable {
    /**
     * Assigned only in init, from the MIME type.
     */
    var isImage: Boolean
    var isVideo: Boolean
    @Transient
    var isSelected: Boolean = false
    @Transient
    var isChecked: Boolean = false
    var uri: Uri
    @Transient
    var extraInfo: MediaStoreAlbum? = null

    init {
        val mediaContentUri: Uri

        // The MIME type picks the MediaStore collection the id belongs to.
        when {
            // The substring test runs before the video test, so a MIME type such as image/jpeg
            // selects the Images collection.
            mime.contains("image") -> {
                isImage = true
                isVideo = false
                mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }
            mime.contains("video") -> {
                isImage = false
                isVideo = true
                mediaContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }

            else -> {
                isImage = false
                isVideo = false
                // Any other MIME type falls back to the generic external Files collection.
                mediaContentUri = MediaStore.Files.getContentUri("external")
            }
        }

        // Appends the id as the last path segment of the chosen collection URI.
        uri = ContentUris.withAppendedId(mediaContentUri, id)
    }

    class ParcelCreator : Parcelable.Creator<MediaStoreMedia> {
        override fun createFromParcel(parcel: Parcel): MediaStoreMedia {
            // The reads must follow the exact order and types of writeToParcel, or every later
            // field is read wrongly.
            return MediaStoreMedia(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readFloat(),
                )
        }

        override fun newArray(size: Int): Array<MediaStoreMedia?> = arrayOfNulls(size)
    }


    /**
     * The write order here is the contract that createFromParcel reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeLong(id)
      parcel.writeString(mime)
      parcel.writeLong(dateAddedTimestamp)
      parcel.writeString(bucketId)
      parcel.writeFloat(duration)
      parcel.writeFloat(cutFrom)
      parcel.writeFloat(cutTo)
      parcel.writeInt(thumbWidth)
      parcel.writeInt(thumbHeight)
      parcel.writeInt(rotation)
      parcel.writeFloat(speedTimes)
    }

    override fun describeContents(): Int {
      return 0
    }


    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }
}
