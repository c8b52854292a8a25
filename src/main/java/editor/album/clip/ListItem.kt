/*
 * Closes the set of row kinds the resource list binds and handles.
 */
package editor.album.clip

sealed class ListItem
