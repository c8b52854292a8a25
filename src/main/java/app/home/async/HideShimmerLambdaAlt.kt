package app.home.async

// Hides the shimmer effect of the receiving layout
object HideShimmerLambdaAlt : Function1<com.facebook.shimmer.ShimmerFrameLayout, kotlin.Unit> {
    override fun invoke(receiver: com.facebook.shimmer.ShimmerFrameLayout) {
        // Same call as HideShimmerLambda; stops the shimmer on the given layout.
        receiver.hideShimmer()
    }
}
