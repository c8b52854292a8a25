/*
 * Built once on first read: 20902 fixed-width slots, so a character's reading starts at (code -
 * 0x4E00) * 6.
 */
package app.main.lib.core.text

import net.sourceforge.pinyin4j.PinyinHelper

/**
 * The pinyin of each CJK character from U+4E00 to U+9FA5, six characters per entry (the first
 * reading without its tone, padded with spaces), taken from pinyin4j.
 */
object PinyinUtils {
    val pinyinTable: String by lazy {
        val table = StringBuilder((0x9FA5 - 0x4E00 + 1) * 6)
        for (code in 0x4E00..0x9FA5) {
            // Only letters are kept, so tone digits and marks drop out. A character with no
            // reading gets six spaces.
            val reading = PinyinHelper.toHanyuPinyinStringArray(code.toChar())?.firstOrNull()
                ?.filter { it.isLetter() }.orEmpty().take(6)
            table.append(reading.padEnd(6))
        }
        table.toString()
    }
}
