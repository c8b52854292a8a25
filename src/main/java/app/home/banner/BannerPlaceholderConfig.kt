/*
 * Glide request option block that sets the banner placeholder drawable.
 */
package app.home.banner

import com.dormelia.salad.home.R
import com.bumptech.glide.request.RequestOptions

internal val BannerPlaceholderConfig: RequestOptions.() -> Unit = {
    placeholder(R.drawable.bg_banner_placeholder)
}
