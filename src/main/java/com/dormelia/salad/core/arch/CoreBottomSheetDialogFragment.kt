/*
 * Base bottom sheet that inflates its layout once and reuses that view whenever the view is
 * created again, first detaching it from any old parent. initContent runs only on the first
 * onViewCreated of the instance. Saved dialog state is restored from the bundle in
 * onActivityCreated.
 */
package com.dormelia.salad.core.arch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dormelia.salad.core.utils.DensityUtils

/**
 * 底部向上展开的弹窗
 */
abstract class CoreBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Set after the first onViewCreated so that later view creations skip initContent.
     */
    private var viewCreated: Boolean = false

    private var contentView: View? = null

    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    protected abstract fun initContent(savedInstanceState: Bundle?)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        savedInstanceState?.let {
            // This is the key under which DialogFragment stores the dialog's own state.
            val dialogState = savedInstanceState.getBundle("android:savedDialogState")
            if (dialogState != null) dialog?.onRestoreInstanceState(dialogState)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // A view that still has a parent cannot be added again, so the cached view is detached
        // before it is returned.
        if (contentView != null) {
            val parent = contentView?.parent as? ViewGroup
            parent?.removeView(contentView)
        }

        if (contentView == null) {
            contentView = inflater.inflate(getLayoutResId(), container, false)
        }
        return contentView
    }

    @CallSuper
    override fun onDestroyView() {
        // The dialog's listeners are cleared before super.onDestroyView, so nothing on the dialog
        // calls back into this fragment after its view is gone.
        dialog?.setOnCancelListener(null)
        dialog?.setOnDismissListener(null)
        super.onDestroyView()
        DensityUtils.onFragmentViewDestroyed(this)
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!viewCreated) {
            initContent(savedInstanceState)
        }
        viewCreated = true
    }
}
