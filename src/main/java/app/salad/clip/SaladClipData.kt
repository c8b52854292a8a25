package app.salad.clip

/**
 * 记录待裁剪图片区域信息，mask表示裁剪框的位置及大小，pic表示图片的位置及大小
 */
data class SaladClipData(
    val maskStartX: Float,
    val maskStartY: Float,
    val maskWidth: Int,
    val maskHeight: Int,
    val picStartX: Float,
    val picStartY: Float,
    val picWidth: Int,
    val picHeight: Int,
    val resourceUri: String,
    val originResourceUri: String
)
