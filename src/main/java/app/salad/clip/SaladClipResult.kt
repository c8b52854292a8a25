package app.salad.clip

/**
 * 记录裁剪框在图片中的位置及大小信息
 */
data class SaladClipResult(
    val picStartX: Float,
    val picStartY: Float,
    val picWidth: Int,
    val picHeight: Int
)
