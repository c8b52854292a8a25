/*
 * An abstract dialog fragment whose resource release and view teardown add nothing beyond
 * CoreDialogFragment.
 */
package com.dormelia.salad.core.dialog.priority

import com.dormelia.salad.core.arch.CoreDialogFragment

abstract class PriorityDialog : CoreDialogFragment() {

    override fun onReleaseResources() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
