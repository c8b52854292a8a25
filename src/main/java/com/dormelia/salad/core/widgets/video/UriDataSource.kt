/*
 * Wraps one string as the player's data source by parsing it into a Uri.
 */
package com.dormelia.salad.core.widgets.video

import android.net.Uri
import com.kk.taurus.playerbase.entity.DataSource

/**
 * A player source given as one string: a url or a file path.
 */
class UriDataSource(url: String) : DataSource() {
    init {
        uri = Uri.parse(url)
    }
}
