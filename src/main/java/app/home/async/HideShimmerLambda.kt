package app.home.async

// Hides the shimmer effect of the receiving layout
object HideShimmerLambda : Function1<com.facebook.shimmer.ShimmerFrameLayout, kotlin.Unit> {
    override fun invoke(receiver: com.facebook.shimmer.ShimmerFrameLayout) {
        // Stops the shimmer on the layout it is invoked with.
        receiver.hideShimmer()
    }
}
