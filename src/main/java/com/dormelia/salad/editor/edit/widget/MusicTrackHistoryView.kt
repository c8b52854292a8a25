/*
 * Shows a list of previously used music tracks and tracks three ids: the selected row, the track
 * in use and the track playing. These ids decide whether each row shows its use button, its in-use
 * label and its playing animation. A row tap toggles selection and playback, and a use-button tap
 * stops playback; both report through the callback set by changeMusicPlay. addMusicItem puts a
 * track at the top, marks it in use and reveals the view, and on that call adds the stored
 * movie-plan track once if it exists. complete and recover reset the ids and redraw every row.
 */
package com.dormelia.salad.editor.edit.widget

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.editor.model.MusicInfo
import com.dormelia.salad.editor.widget.helper.ItemClickListener
import app.feature.music.model.MusicItem
import com.dormelia.salad.core.utils.DensityUtils
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.dormelia.salad.core.arch.adapter.CoreAdapter
import com.dormelia.salad.editor.R
import kotlinx.android.synthetic.main.editor_layout_music_track_history.view.*

class MusicTrackHistoryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * 选中的音乐ID
     */
    private var selectId = ""

    /**
     * 生效的音乐ID
     */
    private var useId = ""

    /**
     * 当前播放的音乐ID
     */
    private var playId = ""

    // The same list is handed to the adapter in init, so every change here is followed by
    // notifyDataSetChanged.
    private val musicList = ArrayList<MusicItem>()

    // Arguments: whether the item is now selected and playing, the item, and true for a use-button
    // tap or false for a row tap.
    private var mChangePlay: ((Boolean, MusicItem, Boolean) -> Unit)? = null

    // Built once by addMoviePlanMusic; the flag below keeps it from being added to the list more
    // than once.
    private var moviePlanMusic: MusicItem? = null

    private var addMoviePlanMusic = false

    private val trackHistoryAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CoreAdapter<MusicItem>(R.layout.editor_item_music_history)
            .apply {
                // Binds one row from the three ids. For example, with selectId "a" and useId "b",
                // row a shows the use button and row b shows the in-use label. When selectId
                // equals useId, no row shows the button. The divider on the last row is made
                // INVISIBLE rather than GONE, so the row keeps the same height.
                convertListener = { item, helper ->
                    helper.setText(R.id.name, item.name)
                        .setText(R.id.duration, DensityUtils.formatDuration(item.duration))
                    val useView = helper.getView<TextView>(R.id.btnUse)
                    val tvUseStatus = helper.getView<TextView>(R.id.tvUseStatus)
                    val playAnimView = helper.getView<LottieAnimationView>(R.id.playingIcon)
                    val dividerView = helper.getView<View>(R.id.divider)
                    useView.visibility = if (item.id == selectId && selectId != useId) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    playAnimView.repeatCount = LottieDrawable.INFINITE
                    val isPlay = item.id == playId
                    tvUseStatus.visibility = if (item.id == useId) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    playAnimView.visibility = if (isPlay) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    dividerView.visibility = if (helper.layoutPosition != musicList.size - 1) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
                    playAnimView.post {
                        if (isPlay) {
                            playAnimView.resumeAnimation()
                        } else {
                            playAnimView.pauseAnimation()
                        }
                    }
                }
                // Tapping the use button stops playback and reports the item with the last flag
                // true, which tells it apart from a row tap.
                childClickListener = { _, _, item ->
                    playId = ""
                    mChangePlay?.invoke(false, item, true)
                }
                setOnItemClickListener(ItemClickListener(this))
                // Registering btnUse as a child click view is what routes its taps to
                // childClickListener.
                addChildClickViewIds(R.id.btnUse)

                // Tapping a row selects and plays it, or clears the selection when it was selected.
                itemClickListener = { _, _, item ->
                    val select = if (item.id == selectId) {
                        selectId = ""
                        playId = ""
                        false
                    } else {
                        selectId = item.id
                        playId = item.id
                        true
                    }
                    notifyDataSetChanged()
                    mChangePlay?.invoke(select, item, false)
                }
            }
    }

    // The view starts INVISIBLE and stays hidden until addMusicItem first runs. The transition is
    // only adjusted if the inflated layout gives this view a LayoutTransition.
    init {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.editor_layout_music_track_history, this)
        layoutTransition?.apply {
            enableTransitionType(LayoutTransition.CHANGING)
        }
        rvMusic.layoutManager = LinearLayoutManager(context)
        rvMusic.adapter = trackHistoryAdapter
        trackHistoryAdapter.setNewInstance(musicList)
        rvMusic.overScrollMode = View.OVER_SCROLL_ALWAYS
        visibility = View.INVISIBLE
    }

    // Only the first call takes effect, and later calls are ignored even with different music. The
    // track's duration comes from musicTime converted to Long.
    fun addMoviePlanMusic(music: MusicInfo, musicPath: String, id: String) {
        if (moviePlanMusic == null) {
            moviePlanMusic =
                MusicItem(id, music.musicName, "", "", musicPath, musicPath).apply {
                    duration = music.musicTime.toLong()
                }
        }
    }

    // Removes the existing copy with the same id so the track is not duplicated, then inserts it
    // at index 0. For example, [a, b] plus b becomes [b, a]. Selection and playback are cleared,
    // and the new track becomes the one in use.
    fun addMusicItem(item: MusicItem, insert: Boolean) {
        val sameMusicItem = musicList.findLast {
            it.id == item.id
        }
        sameMusicItem?.apply {
            musicList.remove(this)
        }
        selectId = ""
        playId = ""
        useId = item.id
        insertMoviePlanMusic()
        musicList.add(0, item)
        visibility = View.VISIBLE
        trackHistoryAdapter.notifyDataSetChanged()
        rvMusic.smoothScrollToPosition(0)
    }

    // Appends the movie-plan track at the end of the list, only once and only if it was set.
    private fun insertMoviePlanMusic() {
        if (moviePlanMusic != null && !addMoviePlanMusic) {
            addMoviePlanMusic = true
            musicList.add(moviePlanMusic!!)
        }
    }

    fun changeMusicPlay(block: (Boolean, MusicItem, Boolean) -> Unit) {
        mChangePlay = block
    }

    // complete(true) keeps the selection and only stops playback; the default clears both.
    fun complete(complete: Boolean = false) {
        if (!complete) {
            selectId = ""
        }
        playId = ""
        trackHistoryAdapter.notifyDataSetChanged()
    }

    // Makes the movie-plan track the one in use again, or no track if none was set.
    fun recover() {
        selectId = ""
        useId = moviePlanMusic?.id ?: ""
        playId = ""
        trackHistoryAdapter.notifyDataSetChanged()
    }
}
