/*
 * Base fragment that inflates its layout once, reuses that root view across view recreations, and
 * turns lifecycle and visibility events into first-view, first-visible and visible callbacks. Two
 * flags gate the callbacks. No visibility callback runs until onViewCreated has set viewCreated,
 * and onFirstVisible runs once, just before the first onVisible. onDestroy clears both flags and
 * removes the back callback that onCreate registered.
 */
package com.dormelia.salad.core.arch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.dormelia.salad.core.utils.DensityUtils

abstract class CoreFragment : Fragment() {
    protected var rootView: View? = null
        private set
    /**
     * Registered disabled, so it catches back presses only after a subclass enables it; it then
     * forwards them to onBackPressed.
     */
    protected val onBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            onBackPressed()
        }
    }
    private var lazyInitialized = false
    private var viewCreated = false

    /**
     * Observes with the fragment itself as lifecycle owner, so the observer lives until the
     * fragment is destroyed, not just its view; a null receiver registers nothing and returns
     * null.
     */
    protected fun <T> LiveData<T>?.observeData(block: (T) -> Unit) =
        this?.observe(this@CoreFragment, Observer { data -> block(data) })

    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * On first visible
     * called when fragment becomes visible for the first time
     */
    protected open fun onFirstVisible() {
    }

    /**
     * On first view created
     * called when view is created first time
     */
    protected open fun onFirstViewCreated(savedInstanceState: Bundle?) {
    }

    /**
     * On visible
     * called each time the fragment becomes visible
     */
    protected open fun onVisible() {
    }

    protected open fun releaseView() {
    }

    protected open fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(onBackPressedCallback)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // A root kept from an earlier view is detached from its old parent so it can be attached
        // again; a layout id of -1 skips inflation and leaves the result null.
        val root = rootView
        if (root != null) {
            (root.parent as? ViewGroup)?.removeView(rootView)
        }
        if (root == null && getLayoutId() != -1) {
            rootView = inflater.inflate(getLayoutId(), container, false)
        }
        return rootView
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewCreated survives onDestroyView, so onFirstViewCreated runs once between onCreate and
        // onDestroy, not once per view.
        if (!viewCreated) {
            onFirstViewCreated(savedInstanceState)
        }
        viewCreated = true
    }

    /**
     *
     * 不可见的相关逻辑>>>>>>>>>>>>>>>>>
     *
     */
    @CallSuper
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && viewCreated) {
            if (!lazyInitialized) {
                onFirstVisible()
                lazyInitialized = true
            }
            onVisible()
        }
    }

    @CallSuper
    override fun onResume() {
        super.onResume()

        var visibility = true
        // Once initialized, this fragment and every ancestor must be visible; a visible child
        // inside a hidden parent ends as false at the parent step. Before that, only the user
        // visible hint decides.
        when {
            lazyInitialized -> {
                // fragment is added to parent, we need to check the parents' visibility too.
                var fragment: Fragment? = this@CoreFragment
                while (fragment != null && visibility) {
                    visibility = visibility && fragment.isVisible
                    fragment = fragment.parentFragment
                }
            }
            !userVisibleHint -> visibility = false
        }

        if (visibility && viewCreated) {
            if (!lazyInitialized) {
                onFirstVisible()
                lazyInitialized = true
            }
            onVisible()
        }
    }

    @CallSuper
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing a hidden fragment only calls onVisible, never onFirstVisible.
        if (!hidden && viewCreated) {
            onVisible()
        }
    }

    override fun onDestroy() {
        // Resetting both flags lets a reused instance repeat its first-view and first-visible
        // callbacks.
        lazyInitialized = false
        viewCreated = false
        onBackPressedCallback.remove()
        super.onDestroy()
    }

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
        DensityUtils.releaseFragment(this)
        releaseView()
    }

    /** observeData with the LiveData as argument: observeData(liveData) { ... }. */
    @JvmName("observeLiveData")
    protected fun <T> observeData(liveData: LiveData<T>?, block: (T) -> Unit) = liveData.observeData(block)
}
