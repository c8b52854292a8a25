/*
 * Immutable payload carrying the template id, name and city used to create a project.
 */
package app.home.model

data class ProjectCreateRequest(
    val templateId: String,
    val saladName: String,
    val saladCity: String,
)
