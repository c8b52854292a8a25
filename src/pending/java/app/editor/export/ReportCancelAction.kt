/*
 * Reports a cancel as an abnormal-output action through ReportAbnormalOutput.
 */
package app.editor.export

object ReportCancelAction : () -> Unit {
    override fun invoke() {
        ReportAbnormalOutput("cancel")
    }
}
