/*
 * Acts as the list's load-more listener and asks the page view model to load musics again.
 */
package app.music.listeners

import com.dormelia.salad.music.fragment.MusicPageFragment
import com.chad.library.adapter.base.listener.OnLoadMoreListener

class PageRetryListener(private val pageFragment: MusicPageFragment) : OnLoadMoreListener {
    override fun onLoadMore() {
        pageFragment.pageViewModel.loadMusics()
    }
}
