/*
 * Keeps a stack of preview UI states and publishes the latest switch through LiveData. switchState
 * must run on the main thread; it wraps the new state with the previous current state and its
 * arguments, pushes the pair on the head of stateStack and hands it to postState. postState
 * updates currentState at once, but it delivers the pair to observers registered through
 * observeState asynchronously, on a later main-thread pass.
 */
package com.dormelia.salad.editor.render.preview

import android.os.Bundle
import android.os.Looper
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.observe
import e.a.a.a.log.AppLog
import app.editor.preview.UIState
import java.util.LinkedList

class StateViewModel: ViewModel() {

    /**
     * Pairs a state with the state that was active before it and the Bundle passed on the switch.
     * Equality compares all three fields, and hashCode combines the same three, with a null state
     * hashing to 0.
     */
    class StatePair(
        val curState: UIState?,
        var preState: UIState?,
        val args: Bundle
    ){
        override fun equals(other: Any?): Boolean {
            return when (other) {
                is StatePair -> curState == other.curState &&  preState == other.preState && args.equals(other.args)
                else -> false
            }
        }

        override fun hashCode(): Int {
            var result = curState.hashCode()
            result = 31 * result + (preState?.hashCode() ?: 0)
            result = 31 * result + args.hashCode()
            return result
        }

        override fun toString(): String {
            return "StatePair(curState=$curState, preState=$preState, args=$args)"
        }

    }

    val statePair: MutableLiveData<StatePair> = MutableLiveData(StatePair(null, null, Bundle()))

    /**
     * push and peek both work on the list head, so the newest pair is always first.
     */
    val stateStack: LinkedList<StatePair> = LinkedList();

    @Volatile
    var currentState: UIState? = null

    fun observeState(owner: LifecycleOwner, observer: (StatePair) -> Unit) {
        statePair.observe(owner) { observer(it) }
    }

    /**
     * Pushes [newState] onto [stateStack] and publishes it; switching to the state already on top is rejected.
     */
    @MainThread
    fun switchState(newState: UIState, args: Bundle?) {
        if (Thread.currentThread() != android.os.Looper.getMainLooper().thread) {
            throw IllegalStateException("Must call this method in MainThread")
        }

        AppLog.debug(TAG, "Switch to ${newState.name}")

        // Only the top entry is compared, so switching back to a state further down the stack is
        // allowed.
        if (stateStack.peek()?.curState == newState) {
            throw IllegalStateException("Can't switch to existed state")
        }

        val theState = StatePair(newState, currentState, args ?: Bundle())

        stateStack.push(theState)

        postState(theState)
    }

    fun postState(pair: StatePair) {
        currentState = pair.curState
        statePair.postValue(pair)

        AppLog.debug(TAG, "++++++ state stack ++++++")
        stateStack.forEach {
            AppLog.debug(TAG, it.toString())
        }
        AppLog.debug(TAG, "=========================")
    }

    companion object {
        private const val TAG = "StateViewModel"
    }
}
