package app.home.async

// Shows the shimmer effect of the receiving layout
object ShowShimmerLambda : Function1<com.facebook.shimmer.ShimmerFrameLayout, kotlin.Unit> {
    override fun invoke(receiver: com.facebook.shimmer.ShimmerFrameLayout) {
        // Starts the shimmer, passing true to showShimmer.
        receiver.showShimmer(true)
    }
}
