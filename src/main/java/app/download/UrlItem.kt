/*
 * Holds one download's URL, etag, token URL and optional save path, and works out where its file
 * goes on disk. Both getFile and getPlanPath use a folder under the "movie_plan" cache
 * subdirectory. That folder is named after the URL, with FileUtils.CHARS_PATTERN matches replaced
 * by underscores.
 */
package app.download

import app.common.FileUtils
import app.common.StorageDirs
import java.io.File
import java.util.regex.Matcher
import java.util.regex.Pattern

data class UrlItem(
    val url: String,
    @Volatile var etag: String = "",
    @Volatile var tokenUrl: String = "",
    val savePath: String = ""

) {
    /**
     * The name is the etag plus the last dot-extension in the URL. For "a.b/c.mp4" the matches are
     * ".b" then ".mp4", so ex ends as ".mp4". With no match the name is just the etag.
     */
    fun getFileName(): String {
        val matcher: Matcher = EXTENSION_PATTERN.matcher(url)
        var ex = ""
        try {
            while (matcher.find())
                ex = matcher.group(1)
        } catch (e: Exception) {
            // keep the last match found so far
        }
        return "$etag$ex"
    }

    fun getFile(): File {
        // An empty savePath uses the cache folder. An existing directory gets the derived name
        // inside it. Any other path is used as the whole file path.
        return if (savePath.isEmpty()) File(
            File(StorageDirs.subDir(StorageDirs.cacheDir(), "movie_plan"), FileUtils.CHARS_PATTERN.replace(url, "_")),
            getFileName()
        ) else if (File(savePath).isDirectory) File(
            savePath,
            getFileName()
        ) else File(savePath)
    }

    companion object {
        /**
         * Matches a literal "." followed by word characters, so in "a.mp4" the last match is
         * ".mp4", and "abc" has no match.
         */
        private val EXTENSION_PATTERN: Pattern = Pattern.compile("(\\.\\w+)")

        fun getPlanPath(uri: String): String {
            return File(
                StorageDirs.subDir(StorageDirs.cacheDir(), "movie_plan"),
                FileUtils.CHARS_PATTERN.replace(uri, "_")
            ).absolutePath
        }
    }
}
