/*
 * One shared instance, so every template-tip row is equal to every other.
 */
package editor.album.clip

object TemplateTipItem : ListItem()
