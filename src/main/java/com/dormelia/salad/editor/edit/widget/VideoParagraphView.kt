/*
 * Shows one video paragraph as a single collapsed scene view plus one expanded scene view per
 * scene, all stacked by level inside the inflated paragraph container. setData stores the
 * paragraph and rebuilds every child view. close and expand then switch which group is visible and
 * which scenes are marked selected. Clicks and long clicks on either group go out through the two
 * listener setters, which are read only when a click happens, so they can be set before or after
 * setData. Scene lookups and updates search the stored expanded views by scene id.
 */
package com.dormelia.salad.editor.edit.widget

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.editor.model.VideoParagraph
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.edit.data.VideoScene
import com.dormelia.salad.core.utils.DensityUtils
import app.editor.preview.dp2px
import kotlin.math.roundToInt

class VideoParagraphView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Expanded scene views in the order of expandScenes; cleared and refilled on each setData.
     */
    private val mScenesExpand = ArrayList<VideoSceneView>()
    /**
     * Collapsed view, created anew on every rebuild because the container is emptied first.
     */
    private var mSceneClose: VideoSceneView? = null
    /**
     * True when the paragraph has more than one expanded scene; copied into the collapsed view's
     * mCompose.
     */
    private var hasComposeScene: Boolean = false
    private var mParagraph: VideoParagraph? = null
    /**
     * Paragraph startIndex, the origin from which each scene's horizontal offset is measured.
     */
    private var mStartDuration = 0.0

    private var mSelectSceneId = -1
    private var mChangeListener : ((sceneId:Int,select:Boolean)->Unit)?=null

    var mParagraphId:Int = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.editor_layout_paragraph, this)
        // CHANGING animates children whose size or position changes, not only children that are
        // added or removed.
        findViewById<FrameLayout>(R.id.paragraphContainer)?.apply {
            layoutTransition?.apply {
                enableTransitionType(LayoutTransition.CHANGING)
            }
        }
    }

    fun onLongClick(onPress: (sceneId: Int) -> Unit) {
        mOnPress = onPress
    }
    private var mOnPress : ((sceneId: Int) -> Unit)? = null

    fun onSelectChane(onChange: (sceneId: Int,select:Boolean) -> Unit) {
        mChangeListener = onChange
    }

    fun getParagraphData() : VideoParagraph? {
        return mParagraph
    }

    /**
     * Vertical offset in pixels for a scene row: level 1 sits at the top, level 2 at 54 dp, and
     * each further level adds 44 dp, so level 4 lands at 54 + 2 × 44 = 142 dp.
     */
    private fun getTopMargin(level: Int) = when (level) {
        1 -> 0
        2 -> 54.dp2px()
        else -> 54.dp2px() + (level - 2) * 44.dp2px()
    }

    private fun initData() {
        val paragraphData = mParagraph ?: return
        // Emptying the container first lets setData run repeatedly without old scene views,
        // including the old collapsed view, piling up.
        findViewById<FrameLayout>(R.id.paragraphContainer).removeAllViews()
        mScenesExpand.clear()

        hasComposeScene = paragraphData.expandScenes.size > 1
        //时间
        mStartDuration = paragraphData.startIndex.toDouble()

        paragraphData.expandScenes.forEach { sceneData ->
            val scene = VideoSceneView(context)
            mScenesExpand.add(scene)

            val sceneParams = FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            sceneParams.topMargin = getTopMargin(sceneData.level)
            findViewById<FrameLayout>(R.id.paragraphContainer).addView(scene, sceneParams)
            // This is the offset from the paragraph start, and each unit is a seventh of the
            // screen width. On a 1400 px screen a unit is 200 px, so a scene starting 1.5 after
            // the paragraph gets 300 px of left padding.
            val sceneStart = sceneData.startIndex - mStartDuration
            scene.setPadding((DensityUtils.screenWidth() / 7 * sceneStart).roundToInt(), 0, 0, 0)

            scene.mSceneId = sceneData.id
            scene.mLevel = sceneData.level
            scene.setSceneData(sceneData)

            // Expanded views start hidden. The collapsed view added afterwards keeps its default
            // visibility, so the paragraph first appears collapsed.
            scene.visibility = View.GONE

            // Each tap that gets past the debounce flips only this scene's selection and reports
            // its id and new state.
            scene.setOnClickListener {
                // ignore a click that follows the previous one within 500 ms
                val lastClickTime = it.getTag(com.dormelia.salad.core.R.id.last_click_time) as? Long
                val currentTime = System.currentTimeMillis()
                if (lastClickTime == null || currentTime - lastClickTime > 500L) {
                    it.setTag(com.dormelia.salad.core.R.id.last_click_time, currentTime)
                    it as VideoSceneView
                    scene.mSelect = !scene.mSelect
                    mChangeListener?.invoke(scene.mSceneId,scene.mSelect)
                }
            }

            // Returning true consumes the long press, so no click is delivered after it.
            scene.setOnLongClickListener {
                mOnPress?.invoke(scene.mSceneId)
                true
            }
        }

        initSceneData()
    }

    private fun initSceneData() {
        val paragraphData = mParagraph ?: return
        // Because it is added after the expanded views, it is drawn above them at the container's
        // top-left.
        mSceneClose = VideoSceneView(context)
        val sceneParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        findViewById<FrameLayout>(R.id.paragraphContainer).addView(mSceneClose, sceneParams)

        mSceneClose?.apply {
            // The collapsed view reports the id of the level-1 expanded scene when one exists and
            // falls back to closeScene's own id. Its level and content always come from
            // closeScene.
            val scene = paragraphData.expandScenes.find { it.level == 1 }
            mSceneId = scene?.id ?: paragraphData.closeScene.id
            mLevel = paragraphData.closeScene.level
            mCompose = hasComposeScene
            setSceneData(paragraphData.closeScene)

            setOnClickListener {
                // ignore a click that follows the previous one within 500 ms
                val lastClickTime = it.getTag(com.dormelia.salad.core.R.id.last_click_time) as? Long
                val currentTime = System.currentTimeMillis()
                if (lastClickTime == null || currentTime - lastClickTime > 500L) {
                    it.setTag(com.dormelia.salad.core.R.id.last_click_time, currentTime)
                    it as VideoSceneView
                    // Unlike expanded scenes, this always reports select as true and does not
                    // toggle mSelect.
                    mChangeListener?.invoke(mSceneId,true)
                }
            }

            setOnLongClickListener {
                // -1 tells the long-press listener that the collapsed view was pressed rather than
                // a specific scene.
                mOnPress?.invoke(-1)
                true
            }
        }
    }

    /**
     * Shows the collapsed view and hides and deselects every expanded view. Before setData both
     * targets are empty, so nothing visible changes.
     */
    fun close(){
        mSelectSceneId = -1
        mSceneClose?.apply {
            visibility = View.VISIBLE
            mSelect = false
            mCompose = hasComposeScene
        }

        mScenesExpand.forEach {
            it.visibility = View.GONE
            it.mSelect = false
            it.mCompose = false
            it.updateSelect()

        }
    }

    /**
     * Shows every expanded view and selects only the one whose id matches; an unknown id leaves
     * all of them unselected. Compose mode is cleared on the expanded views and kept only on the
     * hidden collapsed view.
     */
    fun expand(sceneId:Int){
        mSelectSceneId = sceneId
        mScenesExpand.forEach {
            it.visibility = View.VISIBLE
            it.mSelect = it.mSceneId == sceneId
            it.mCompose = false
            it.updateSelect()
        }

        mSceneClose?.apply {
            visibility = View.GONE
            mSelect = false
            mCompose = hasComposeScene
        }
    }

    fun getScene(sceneId: Int): VideoScene? {
        // findLast means the last matching expanded scene wins when ids repeat; the result is null
        // when none matches.
        return mScenesExpand.findLast { it.mSceneId == sceneId }?.getSceneData()
    }

    fun updateScene(sceneId: Int,sceneData: VideoScene) {
        mScenesExpand.findLast { it.mSceneId == sceneId }?.setSceneData(sceneData)
    }

    /**
     * Only the collapsed view's content changes; its id and level stay as they were set during the
     * rebuild.
     */
    fun updateCloseScene(sceneDate: VideoScene){
        mSceneClose?.setSceneData(sceneDate)
    }

    /**
     * Rebuilds all scene views. Afterwards the expanded views are hidden and the collapsed view
     * shows until close or expand runs.
     */
    fun setData(videoParagraph: VideoParagraph) {
        mParagraph = videoParagraph
        initData()
    }
}
