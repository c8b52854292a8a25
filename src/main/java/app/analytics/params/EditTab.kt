/*
 * Edit screen tabs; only MUSICS changes which keys TemplateWarehouseParams writes.
 */
package app.analytics.params

enum class EditTab {
    IMPORT,
    MUSICS,
    EXTRACT,
}
