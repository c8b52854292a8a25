/*
 * Opens the material box dialog when invoked and wires up what happens when its items are selected
 * or deleted. invoke reads the template's photo range and passes min, max and template size to a
 * ResourceBoxDialog as arguments. Selecting an item opens a MediaDialog preview through
 * MediaDialogLauncher. That preview's close callback moves the album view to the media, and its
 * dismiss callback unselects it. Deleting from the box unselects directly. Each unselect also sets
 * the view model's toggleData to true, and each action reports a statistic event tagged with the
 * project id.
 */
package album.tasks

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.dormelia.salad.core.dialog.MediaDialog
import com.dormelia.salad.core.modle.MediaStoreMedia
import com.dormelia.salad.editor.album.AlbumContainerActivity
import com.dormelia.salad.editor.album.widget.ResourceBoxDialog
import advance.statistic.AdvanceStatistic

/**
 * Implements () -> Unit so an instance can be handed over as a plain click callback; templateSize
 * is passed on unchanged as the box's "template" argument.
 */
internal class AlbumBoxClickListener(
    private val activity: AlbumContainerActivity,
    private val templateSize: Int
) : () -> Unit {
    override fun invoke() {
        AdvanceStatistic.reportViewShow("material_menu", null)
        val min = activity.template.photoRange.min
        val max = activity.template.photoRange.max
        val template = templateSize
        val onClickSelectItem: (DialogFragment, MediaStoreMedia, Int) -> Unit =
            MediaDialogLauncher()

        // A local class, so it captures the activity of the enclosing listener; one instance is
        // created per invoke.
        class DeleteItemHandler : (MediaStoreMedia) -> Unit {
            override fun invoke(media: MediaStoreMedia) {
                activity.viewModel.unselectMedia(media)
                // Set after each unselect here and in DeleteClickAction, so anything observing
                // toggleData hears about every removal.
                activity.viewModel.toggleData.value = true
                AdvanceStatistic.reportElementAction(
                    "MaterialBox_page_delete",
                    mapOf(
                        "sub_element_id" to activity.projectId,
                        "action" to "click"
                    )
                )
            }
        }

        val onDeleteItem: (MediaStoreMedia) -> Unit = DeleteItemHandler()
        // Both callbacks are set on the instance before show, so they are in place by the time the
        // dialog can fire them.
        ResourceBoxDialog().apply {
            arguments = Bundle().apply {
                putInt("min", min)
                putInt("max", max)
                putInt("template", template)
            }
            this.onItemSelected = onClickSelectItem
            this.onSelectionChanged = onDeleteItem
        }.show(activity.supportFragmentManager, "ResourceBox")
    }

    inner class MediaDialogLauncher : (DialogFragment, MediaStoreMedia, Int) -> Unit {
        override fun invoke(dialog: DialogFragment, selectItem: MediaStoreMedia, index: Int) {
            val manager = activity.supportFragmentManager
            // A zero thumbnail size is replaced by 1 so the preview never gets a zero dimension;
            // for example 0x480 is sent as 1x480.
            val width = if (selectItem.thumbWidth == 0) 1 else selectItem.thumbWidth
            val height = if (selectItem.thumbHeight == 0) 1 else selectItem.thumbHeight
            val onLocation = LocationClickAction(selectItem, dialog)
            val onDelete = DeleteClickAction(selectItem, dialog)
            MediaDialog().apply {
                arguments = Bundle().apply {
                    putInt("width", width)
                    putInt("height", height)
                    putParcelable("media", selectItem)
                    putBoolean("locationable", true)
                }
                // The callbacks are assigned right after show; FragmentManager commits the show
                // asynchronously, so they are set before the dialog is created.
                show(manager, "MediaDialog")
                onCloseCallback = onLocation
                onDismissCallback = onDelete
            }

            AdvanceStatistic.apply {
                reportViewShow("photo_preview_material", null)
                reportElementAction(
                    "MaterialBox_page_preview",
                    mapOf(
                        "sub_element_id" to activity.projectId,
                        "action" to "preview"
                    )
                )
            }
        }

        inner class LocationClickAction(
            private val selectItem: MediaStoreMedia,
            private val dialog: DialogFragment
        ) : () -> Unit {
            override fun invoke() {
                val viewModelSet = activity.viewModel
                // If the media's extraInfo matches the album on display, only the current media
                // changes; otherwise the album is switched first so the media is shown inside its
                // own album.
                if (selectItem.extraInfo == viewModelSet.albumLive.value) {
                    viewModelSet.setCurrentMedia(selectItem)
                } else {
                    viewModelSet.setCurrentAlbum(selectItem.extraInfo)
                    viewModelSet.setCurrentMedia(selectItem)
                }
                // Closes the preview after moving to the media, so the user lands on its place in
                // the album.
                dialog.dismiss()
                val eventId = "MaterialBox_preview_page_location"
                AdvanceStatistic.reportElementAction(
                    eventId,
                    mapOf(
                        "sub_element_id" to activity.projectId,
                        "action" to "click"
                    )
                )
            }
        }

        inner class DeleteClickAction(
            private val selectItem: MediaStoreMedia,
            private val dialog: DialogFragment
        ) : () -> Unit {
            /**
             * Unlike LocationClickAction, this does not call dismiss on the preview dialog.
             */
            override fun invoke() {
                val viewModelSet = activity.viewModel
                viewModelSet.unselectMedia(selectItem)
                viewModelSet.toggleData.value = true
                val eventId = "MaterialBox_preview_page_delete"
                AdvanceStatistic.reportElementAction(
                    eventId,
                    mapOf(
                        "sub_element_id" to activity.projectId,
                        "action" to "click"
                    )
                )
            }
        }
    }
}
