package app.music.listeners

import com.dormelia.salad.music.fragment.MusicPageFragment
import e.b.a.a.a.o.d

class PageRetryListener(private val pageFragment: MusicPageFragment) : d {
    override fun a() {
        // Retry loads the next page again.
        pageFragment.pageViewModel.loadMore()
    }
}
