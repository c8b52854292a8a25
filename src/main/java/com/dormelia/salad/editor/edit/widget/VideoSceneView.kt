/*
 * Renders one scene on the editing timeline as a row of thumbnail tiles, one per picture, with a
 * selection overlay and a text label. Each tile's width scales with its picture's duration.
 * setSceneData stores the scene and calls refreshData, which sets the row height from the scene
 * level, rebuilds the tiles, and then restyles selection and label. Tiles must be built before the
 * label is checked, because building them computes mSceneWidth, which decides whether the label
 * fits. Callers change mSelect or mCompose and then call updateSelect to restyle without
 * rebuilding tiles.
 */
package com.dormelia.salad.editor.edit.widget

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.edit.data.VideoScene
import com.dormelia.salad.core.utils.DensityUtils
import app.editor.preview.toRoundedInt

class VideoSceneView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private var mScene: VideoScene? = null
    /**
     * Holds the tiles created by updatePictures and is cleared together with the container so both
     * stay in step.
     */
    private val mChilds = ArrayList<VideoSceneItem>()

    var mSceneId = 0
    var mLevel = 0

    /**
     * Height and total width of the tile row in pixels; the width stays 0 until scene data is set
     * and drives the label fit checks.
     */
    private var mSceneHeight = 0
    private var mSceneWidth = 0

    /**
     * Public flags read by updateSelect and updateLabelInfo; changing them shows nothing until
     * updateSelect is called.
     */
    var mSelect: Boolean = false
    var mCompose: Boolean = false

    /**
     * Scratch rectangle reused for each text measurement.
     */
    private val bounds = Rect()

    init {
        LayoutInflater.from(context).inflate(R.layout.editor_layout_scene, this)

        // Size changes inside sceneRoot animate only if the inflated layout already has a
        // LayoutTransition; otherwise this is skipped.
        findViewById<CardView?>(R.id.sceneRoot)?.let {
            it.layoutTransition?.let { lt ->
                lt.enableTransitionType(LayoutTransition.CHANGING)
            }
        }
    }

    private fun changeSelectInfo() {
        if (mSelect) {
            findViewById<TextView>(R.id.tvSceneLabel).setTextColor(ContextCompat.getColor(context, R.color.editor_scene_bg))
            findViewById<TextView>(R.id.tvSceneLabel).setBackgroundResource(R.drawable.editor_scene_label_shape_select)
        } else {
            findViewById<TextView>(R.id.tvSceneLabel).setTextColor(ContextCompat.getColor(context, R.color.editor_scene_label))
            findViewById<TextView>(R.id.tvSceneLabel).setBackgroundResource(R.drawable.editor_scene_label_shape)
        }
    }

    fun updateSelect() {
        changeSelectInfo()
        findViewById<View>(R.id.sceneSelect).visibility = if (mSelect) View.VISIBLE else View.GONE

        // The label is refreshed here because which label shows depends on mSelect.
        mScene?.let {
            updateLabelInfo(it)
        }
    }

    private fun refreshData() {
        mScene?.let {
            // Level 1 scenes get 50dp rows and others 40dp; this is set before updatePictures
            // because new tiles take mSceneHeight.
            mSceneHeight = DensityUtils.dpToPx(if (it.level == 1) 50 else 40)

            updatePictures(it)
            updateSelect()
        }
    }

    private fun updateLabelInfo(scene: VideoScene) {
        findViewById<TextView>(R.id.tvSceneLabel).text = scene.label
        findViewById<TextView>(R.id.tvSceneLabelCompose).text = scene.label

        // An unselected level 1 scene in compose mode uses the alternate label and needs 20dp of
        // spare room; otherwise the main label needs 8dp. With a 100px label, 8dp at density 2
        // (16px) and a 110px scene, 116 > 110, so the label is hidden.
        if (mCompose && scene.level == 1 && !mSelect) {
            findViewById<TextView>(R.id.tvSceneLabel).visibility = View.GONE
            val text = findViewById<TextView>(R.id.tvSceneLabelCompose).text.toString()
            findViewById<TextView>(R.id.tvSceneLabelCompose).paint.getTextBounds(text, 0, text.length, bounds)
            if (bounds.width() + DensityUtils.dpToPx(20) <= mSceneWidth) {
                findViewById<TextView>(R.id.tvSceneLabelCompose).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvSceneLabelCompose).visibility = View.GONE
            }
        } else {
            findViewById<TextView>(R.id.tvSceneLabelCompose).visibility = View.GONE
            val text = findViewById<TextView>(R.id.tvSceneLabel).text.toString()
            findViewById<TextView>(R.id.tvSceneLabel).paint.getTextBounds(text, 0, text.length, bounds)
            if (bounds.width() + DensityUtils.dpToPx(8) <= mSceneWidth) {
                findViewById<TextView>(R.id.tvSceneLabel).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvSceneLabel).visibility = View.GONE
            }
        }
    }

    private fun updatePictures(scene: VideoScene) {
        findViewById<LinearLayout>(R.id.sceneContainer).removeAllViews()
        mChilds.clear()

        mSceneWidth = 0
        for (pic in scene.pictures) {
            val itemDuration = pic.duration
            // One second spans screen width / 7 pixels; with a 1080px screen that is 154px, so a
            // 2.5s picture gives 385.0, which toRoundedInt turns into 385.
            val itemWidth = ((DensityUtils.screenWidth() / 7) * itemDuration).toRoundedInt()
            val item = VideoSceneItem(context, mSceneHeight, itemWidth)
            mChilds.add(item)
            item.setData(pic.path)
            findViewById<LinearLayout>(R.id.sceneContainer).addView(item)

            mSceneWidth += itemWidth
        }

        // The overlay is given the row's full size so the selection frame covers every tile.
        findViewById<View>(R.id.sceneSelect).layoutParams = FrameLayout.LayoutParams(mSceneWidth, mSceneHeight)
    }

    fun setSceneData(mTrackScene: VideoScene) {
        mScene = mTrackScene
        refreshData()
    }

    /**
     * Returns null until setSceneData has been called.
     */
    fun getSceneData(): VideoScene? {
        return mScene
    }
}
