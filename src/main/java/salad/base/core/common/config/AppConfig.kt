package salad.base.core.common.config

/**
 * 全局运行配置
 */
object AppConfig {

    /** 编辑器版本（来自 EditorFeature.editorVersion），启动时写入 */
    @Volatile
    var editorState: Int = 0
}
