/*
 * Preset 480p, 720p and 1080p pairs, where each vertical value swaps the horizontal width and
 * height, e.g. 1280x720 becomes 720x1280. The 480p preset uses 854 wide to keep roughly a 16:9
 * shape.
 */
package app.common

object SupportResolutions {
    val SUPPORT_480P: SupportResolution = SupportResolution(
        horizontal = Resolution(width = 854, height = 480),
        vertical = Resolution(width = 480, height = 854),
    )
    val SUPPORT_720P: SupportResolution = SupportResolution(
        horizontal = Resolution(width = 1280, height = 720),
        vertical = Resolution(width = 720, height = 1280),
    )
    val SUPPORT_1080P: SupportResolution = SupportResolution(
        horizontal = Resolution(width = 1920, height = 1080),
        vertical = Resolution(width = 1080, height = 1920),
    )
}
