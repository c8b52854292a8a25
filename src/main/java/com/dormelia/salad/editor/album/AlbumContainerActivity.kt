/*
 * Sets up the album screen of a new project from its intent extras. initData passes the template's
 * photo range to the activity-scoped selection view model and shows the icon for the default
 * frame. It adds the picker fragment only when the container is empty, so a recreated activity
 * keeps its restored fragment. It then wires the back, frame type, start and counter controls,
 * mostly to listener objects that receive this activity. Frame type and count changes reach
 * observers, and a coroutine finally runs either FrameTypeSaver.show or AlbumFrameLoader.load.
 */
package com.dormelia.salad.editor.album

import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import album.tasks.AlbumBoxClickListener
import album.tasks.AlbumCountObserver
import album.tasks.AlbumFrameLoader
import album.tasks.AlbumFrameObserver
import album.tasks.DebouncedClickListener
import album.tasks.FrameTypeClickListener
import album.tasks.FrameTypeSaver
import app.feature.editor.MediaPickerConfig
import com.dormelia.salad.core.arch.CoreActivity
import com.dormelia.salad.core.modle.SceneGroup
import com.dormelia.salad.core.modle.Template
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.album.widget.ResourceBoxCounter
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The album screen of a new project (extras projectId, template, scene): the picker, the frame
 * type, the material box and Start, which opens the preview editor with the selection.
 */
class AlbumContainerActivity : CoreActivity(R.layout.album_activity_container) {

    /**
     * The view model is scoped to the activity, so AlbumFragment's activityViewModels gets the
     * same instance and the same selection.
     */
    val viewModel by viewModels<AlbumSelectManagerViewModel>()
    /**
     * A missing or wrongly typed extra makes the cast fail on first use, not at launch.
     */
    val template by lazy { intent.getSerializableExtra("template") as Template }
    /**
     * Falls back to an empty id when the extra is absent.
     */
    val projectId by lazy { intent.getStringExtra("projectId") ?: "" }
    val sceneGroup by lazy { intent.getSerializableExtra("scene") as SceneGroup }
    val hasMultipleFrames by lazy { template.effectFrame.size > 1 }

    /** Hides the frame type label a moment after it changed. */
    var runningJob: Job? = null

    override fun initData() {
        viewModel.photoRange = template.photoRange
        // A template with no frames falls back to vertical. Any value other than "horizontal"
        // counts as vertical, both for the name here and for the icon.
        val defaultFrame = template.effectFrame.firstOrNull() ?: "vertical"
        val defaultFrameName = getString(
            if (defaultFrame == "horizontal") R.string.album_frame_horizontal else R.string.album_frame_vertical
        ).lowercase(Locale.getDefault())
        updateFrameTypeIcon(defaultFrame)

        if (supportFragmentManager.findFragmentById(R.id.albumFragmentContainer) == null) {
            // The arguments are: countable, all media, nothing preselected, shadow check style, no
            // padding and no callbacks. The picker therefore talks to this screen only through the
            // shared view model.
            supportFragmentManager.beginTransaction().replace(
                R.id.albumFragmentContainer,
                AlbumFragment.newInstance(
                    true, MediaPickerConfig.MediaMode.ALL, null, MediaPickerConfig.CheckStyle.SHADOW,
                    null, null, null, null
                )
            ).commit()
        }
        findViewById<View>(R.id.ivAlbumBack)!!.setOnClickListener { finish() }
        findViewById<View>(R.id.ivAlbumFrameType)!!.setOnClickListener(FrameTypeClickListener(this, defaultFrameName, defaultFrame))
        findViewById<View>(R.id.btnAlbumStart)!!.setOnClickListener(DebouncedClickListener(0L, this))
        val counter = findViewById<ResourceBoxCounter>(R.id.albumResourceCounter)!!
        // The counter shows the template's photo count as its size, and the same count goes to the
        // box click listener.
        counter.updateTemplateSize(template.photoNum)
        counter.onClick(AlbumBoxClickListener(this, template.photoNum))

        viewModel.frameTypeLive.observe(this, AlbumFrameObserver(this))
        viewModel.selectCount.observe(this, AlbumCountObserver(this))
        // A second observer on the same LiveData keeps the counter's selected number in step with
        // the selection.
        viewModel.selectCount.observe(this) { counter.updateSelect(it) }
        // a template made in several frames asks which one; one frame only says so
        lifecycleScope.launch {
            // Launched in lifecycleScope, so the work is cancelled if the activity is destroyed
            // first.
            if (hasMultipleFrames) FrameTypeSaver.show(this@AlbumContainerActivity, defaultFrame)
            else AlbumFrameLoader.load(this@AlbumContainerActivity, defaultFrameName)
        }
    }

    /**
     * Any orientation other than "horizontal" shows the vertical icon.
     */
    fun updateFrameTypeIcon(orientation: String) {
        findViewById<ImageView>(R.id.ivAlbumFrameType)!!.setImageResource(
            if (orientation == "horizontal") R.drawable.album_horizontal_icon else R.drawable.album_vertical_icon
        )
    }
}
