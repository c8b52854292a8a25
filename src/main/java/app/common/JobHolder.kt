/*
 * A mutable holder for one coroutine Job, which is null until assigned.
 */
package app.common

import kotlinx.coroutines.Job

//job持有类
class JobHolder {
    var job: Job? = null
}
