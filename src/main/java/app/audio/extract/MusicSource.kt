/*
 * Lists named music sources plus an UNKNOWN constant.
 */
package app.audio.extract

enum class MusicSource {
    QQ,
    NETEASE,
    KUGOU,
    MIGU,
    UNKNOWN
}
