/*
 * Numbers the plan kinds; ComponentHolder passes this number to each entity.
 */
package app.codes

enum class PlanType(val type:Int) {
    Unity(1),
    ExportPlan(2),
    PreviewPlan(3),
    PreprocessPlan(4);

    companion object
}
