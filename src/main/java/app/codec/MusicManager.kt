/*
 * Holds a mutable music path that starts as the given origin path.
 */
package app.codec

class MusicManager(val originPath: String?) {
    @Volatile
    var path: String? = originPath
}
