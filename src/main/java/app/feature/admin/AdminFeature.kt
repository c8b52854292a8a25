/*
 * Declares the admin feature, whose single operation shows a template picker dialog through the
 * given FragmentManager and hands the chosen Template to onSelect.
 */
package app.feature.admin

import androidx.fragment.app.FragmentManager
import com.dormelia.salad.core.modle.Template
import com.dormelia.salad.feature_annotation_processor.SaladFeature
import com.dormelia.salad.feature_plugin.ISaladFeature

@SaladFeature(impl = "com.dormelia.salad.admin.AdminFeatureImpl", name = "admin")
interface AdminFeature : ISaladFeature {
    /**
     * 显示模板选择弹窗
     * @param supportFragmentManager 用于显示对话框
     * @param templates 可选模板列表
     * @param onSelect 回调，返回选中的模板
     */
    fun showTemplateSelector(
        supportFragmentManager: FragmentManager,
        templates: List<Template>,
        onSelect: (Template) -> Unit
    )
}
