/*
 * Submits a link for parsing. If detectPlatform finds no source, a parse failure is posted and
 * nothing else runs. Otherwise the link is kept as currentLink, and MusicLinkParseCoroutine parses
 * it on the IO dispatcher within the view model's scope.
 */
package app.music.listeners

import androidx.lifecycle.viewModelScope
import app.core.utils.hideKeyboard
import app.audio.extract.MusicLinkParseCoroutine
import com.dormelia.salad.music.fragment.MusicImportFragment
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class ImportLinkSubmitListener(private val fragment: MusicImportFragment) : Function1<String, Unit> {
    override fun invoke(it: String) {
        fragment.hideKeyboard()
        val parseViewModel = fragment.parseViewModel
        val source = parseViewModel.detectPlatform(it)
        if (source == null) {
            parseViewModel.postParseFailure()
            return
        }
        parseViewModel.currentLink = it
        parseViewModel.viewModelScope.launch(Dispatchers.IO) {
            MusicLinkParseCoroutine(parseViewModel, source, it).parse()
        }
    }
}
