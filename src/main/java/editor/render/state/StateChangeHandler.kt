/*
 * Handles one state transition. It unbinds the previous state's component, then gives the new
 * state's component the previous state and the transition arguments before resuming it.
 */
package editor.render.state

import com.dormelia.salad.editor.render.preview.StateViewModel

class StateChangeHandler(private val registry: ComponentRegistry) : Function1<StateViewModel.StatePair, Unit> {
    override fun invoke(statePair: StateViewModel.StatePair) {
        val preState = statePair.preState
        val curState = statePair.curState

        val pre = registry.components[preState]
        val cur = registry.components[curState]

        pre?.onUnbindAction?.invoke(registry.activity)

        if (cur != null) {
            cur.currentState = statePair.preState
        }
        cur?.stateArgs = statePair.args
        cur?.onResumeAction?.invoke(registry.activity)
    }
}
