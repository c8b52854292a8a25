/*
 * Base activity for home screens that turns the selected template into a new project and then
 * opens the editor. onDestinationPrepared either sends a locked template to the unlock page or
 * picks a tag and city, directly or through DestinationDialog. createProject then makes sure
 * storage permission is granted before asking HomeViewModel to create the project. HomeViewModel's
 * loading, error and project id LiveData drive the blocking dialog, the error toast and the editor
 * launch. All these observers are registered from observeVipInfo, and subclasses react through the
 * empty open hooks.
 */
package com.dormelia.salad.home.base

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.activity.viewModels
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.lifecycle.LiveData
import app.feature.FeatureRegistry
import e.a.a.a.log.AppLog
import app.shared.core.base.pay.PayStateHolder
import app.shared.core.base.permission.SaladPermissions
import ui.common.ViewState
import advance.statistic.AdvanceStatistic
import com.hjq.toast.ToastUtils
import com.dormelia.salad.core.dialog.SaladLoadingDialog
import com.dormelia.salad.core.arch.CoreActivity
import com.dormelia.salad.core.config.OperationConfigModel
import com.dormelia.salad.core.data.CommSP
import com.dormelia.salad.core.modle.Template
import com.dormelia.salad.core.modle.VipInfo
import com.dormelia.salad.home.HomeViewModel
import com.dormelia.salad.home.R
import com.dormelia.salad.home.TemplateViewModel
import com.dormelia.salad.home.dialog.DCIMPermissionDialog
import com.dormelia.salad.home.dialog.DestinationDialog

abstract class HomeBaseActivity(@LayoutRes layoutResID: Int) : CoreActivity(layoutResID) {
    val homeViewModel: HomeViewModel by viewModels {
        defaultViewModelProviderFactory
    }

    /**
     * Taken from TemplateViewModel.instance rather than from this activity's ViewModel provider,
     * unlike homeViewModel.
     */
    val templateViewModel = TemplateViewModel.instance

    /**
     * Exposed as a plain Java field; getProjectId returns it unless a subclass overrides that
     * method.
     */
    @JvmField
    var projectId: String = ""

    override fun observeVipInfo() {
        // The parent's VIP observation is set up first, then the config, template and loading
        // observers are added.
        super.observeVipInfo()

        observeOperationConfig()
        observeTemplateUpdate()
        observeSaladLoading()
    }

    override fun onVipInfoChanged(vipInfo: VipInfo?) {
        // VIP 生效后，只打开一次解锁页面
        if (vipInfo?.isActiveVip() == true && PayStateHolder.pendingPurchase) {
            // The flag is cleared before the unlock page opens, so later VIP updates do not open
            // it a second time.
            PayStateHolder.pendingPurchase = false
            FeatureRegistry.getAccountFeature().openTemplateUnlock(this, "", "")
        }
        // Each VIP change refreshes the selected template's UI without the button animation.
        homeViewModel.selectedTemplate?.let { onTemplateUpdate(it, false) }
    }

    open fun onPrepareProject() {
    }

    open fun onSelectStart() {
    }

    open fun onTemplateUpdate(updateInfo: Template, animBtn: Boolean) {
        if (isFinishing || isDestroyed) return

    }

    /**
     * loading 期间禁止点击的 view
     */
    open fun getLoadingTargetView(): View? {
        return null
    }

    open fun onConfigUpdated() {
    }

    open fun onProjectIdChanged(projectId: String) {
    }

    private fun observeOperationConfig() {
        // Only a LoadError state calls onConfigUpdated; other states are ignored here.
        observe2(OperationConfigModel.instance.uiState) {
            if (it is ViewState.LoadError) {
                onConfigUpdated()
            }
        }
    }

    private fun observeTemplateUpdate() {
        observe2(templateViewModel.viewState) {
            if (it is ViewState.LoadError) {
                onConfigUpdated()
            }
        }
    }

    private fun observeSaladLoading() {
        // The dialog cannot be cancelled by back or an outside touch, so it stays until loading
        // emits false.
        val loadingDialog = SaladLoadingDialog(this@HomeBaseActivity, SaladLoadingDialog.Builder().apply {
            cancelable = false
            canceledOnTouchOutside = false
        })

        homeViewModel.loading.observe(this) {
            if (it) {
                // Clicks on the subclass's target view are turned off while loading and turned
                // back on when it ends.
                getLoadingTargetView()?.isClickable = false
                loadingDialog?.show()
            } else {
                getLoadingTargetView()?.isClickable = true
                loadingDialog?.dismiss()
            }
        }

        // Each error is logged with its throwable and reported to the user as a generic toast.
        homeViewModel.error.observe(this) {
            AppLog.error("HomeBase", "create project failed", it)
            ToastUtils.show(R.string.home_create_project_error)
        }

        homeViewModel.projectIdLiveData.observe(this) { projectId ->
            CommSP.lastProjectId = projectId

            // The id is saved to CommSP before the subclass hook and the editor launch run.
            onProjectIdChanged(projectId)

            // 打开编辑器
            val template = homeViewModel.selectedTemplate
            val sceneGroup = homeViewModel.selectedSceneGroup
            // The editor opens only when both a template and a scene group are selected.
            if (template != null && sceneGroup != null) {
                FeatureRegistry.getEditorFeature()
                    .openEditor(this, projectId, template, sceneGroup)
            }
        }
    }

    /**
     * destination 有多个选项的话，聚合成一个数据模型，给Dialog 用（isGotoAlbum 时直接取最后一个 tag）。
     * 否则直接用第一个 tag 创建工程
     */
    fun onDestinationPrepared(isGotoAlbum: Boolean = false){
        val isTemplateLocked = homeViewModel.isTemplateLocked
        if (isTemplateLocked) {
            onPrepareProject()

            FeatureRegistry.getAccountFeature().openTemplateUnlock(this, homeViewModel.selectedTemplate?.id.toString(), getProjectId())
        }
        // Both checks read the same cached value, so exactly one branch runs.
        if (!isTemplateLocked) {
            onSelectStart()

            // template selected
            val tags = homeViewModel.selectedTemplate?.toBeSelect?.tags

            // Counts the items across all tags. For example, tags A[x] and B[y] give 2, so the
            // dialog path is taken, while a single A[x] gives 1 and creates the project with "A"
            // and "x". Null tags count as false.
            val isDestinationMoreThanOne = tags?.asSequence()?.flatMap {
                it.items
            }?.count()?.let {
                it > 1
            } ?: false

            if (isDestinationMoreThanOne) {
                if (isGotoAlbum){
                    // 自动选取：最后一个 tag里面的第一个
                    val tag = tags!!.last()
                    createProject(tag.name,tag.items.firstOrNull() ?: "")
                }else{

                    val cityTags = hashMapOf<String,String>()
                    for (tag in tags!!) {
                        for (city in tag.items) {
                            // A city listed under several tags ends up mapped to the last of those
                            // tags' names.
                            cityTags[city] = tag.name
                        }
                    }

                    // The city order follows HashMap iteration, not the order of the tags.
                    val cityNames = cityTags.keys.toList()

                    DestinationDialog().apply {
                        this.cityTags = cityTags
                        this.cityNames = cityNames
                        this.locationCallback = { _, saladName, saladCity ->
                            createProject(saladName,saladCity)
                        }
                    }.show(supportFragmentManager, "javaClass")


                }

            }else{
                // With no tags at all, the project is created with empty tag and city names.
                val tag = tags?.firstOrNull()
                val tagName = tag?.name ?: ""
                val cityName = tag?.items?.firstOrNull() ?: ""

                createProject(tagName,cityName)
            }
        }
    }

    open fun getProjectId():String{
        return projectId
    }

    fun createProject(saladName:String, saladCity:String) {
        // Returns without doing anything when no template is selected.
        val selectedTemplate = homeViewModel.selectedTemplate ?: return

        if (SaladPermissions.hasStoragePermission(this)) {
            createProjectWithTemplate(selectedTemplate, saladName, saladCity)
        } else {
            // The callback runs once with the combined grant result for the read and write storage
            // permissions.
            SaladPermissions.from(this).request(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ) { granted, _ ->
                if (!granted) {
                    AdvanceStatistic.reportElementMap(hashMapOf("element_id" to "album_accredit", "action" to "No"))

                    // 没有可以再次请求的权限时，展示相册权限说明弹窗
                    val shouldShowRationale = arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ).any { permission ->
                        val isGranted = if (Build.VERSION.SDK_INT > 23 && applicationInfo.targetSdkVersion <= 23) {
                            PermissionChecker.checkSelfPermission(this, permission) == PermissionChecker.PERMISSION_GRANTED
                        } else {
                            ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
                        }
                        !isGranted && shouldShowRequestPermissionRationale(permission)
                    }
                    // If no denied permission can still show a rationale, the request cannot be
                    // shown again, so the album permission explanation dialog is shown instead.
                    if (!shouldShowRationale) {
                        DCIMPermissionDialog().show(supportFragmentManager, DCIMPermissionDialog::class.java.name)
                    }
                    return@request
                }

                AdvanceStatistic.reportElementMap(hashMapOf("element_id" to "album_accredit", "action" to "yes"))
                createProjectWithTemplate(selectedTemplate, saladName, saladCity)
            }
        }
    }

    fun createProjectWithTemplate(template: Template, saladName: String, saladCity: String) {
        homeViewModel.createProject(template.id, saladName, saladCity)
    }

    /**
     * observe and observe2 both forward the same block to observeData; this class's own observers
     * use observe2.
     */
    fun <T> observe(liveData: LiveData<T>?, block: (T) -> Unit) = liveData.observeData(block)

    fun <T> observe2(liveData: LiveData<T>?, block: (T) -> Unit) = liveData.observeData(block)

    companion object {
        const val DEFAULT_VALUE = 0

    }
}
