/*
 * Gives random UUID strings, so every call returns a new value.
 */
package core.util.common.misc

import java.util.UUID

object AppUtils {
    /** A name part no other file takes. */
    fun uniqueId(): String = UUID.randomUUID().toString()
}
