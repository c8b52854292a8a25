/*
 * Presenter for OutputActivity; the activity parameter is neither stored nor passed to b.
 */
package app.output

import com.dormelia.salad.output.OutputActivity
import e.r.a.a.a.b

class OutputPresenter(activity: OutputActivity) : b()
