/*
 * Receives Luban compression events for a photo taken through FileChooser and returns a single Uri
 * to it. onStart opens a loading dialog, and both outcomes dismiss that dialog. On success the
 * compressed file is sent; on error the original outputFile is sent instead. On API 24 and later
 * the Uri comes from the FileProvider with authority packageName + ".salad.fileprovider"; on older
 * versions it is a file Uri.
 */
package app.filechooser

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import app.common.AppContextHolder
import com.dormelia.salad.core.dialog.SaladLoadingDialog
import java.io.File
import top.zibin.luban.OnCompressListener

class CompressCallback(
    private val fileChooser: FileChooser,
    private var dialogRef: SaladLoadingDialog?,
    private val outputFile: File
) : OnCompressListener {
    override fun onStart() {
        this.dialogRef = SaladLoadingDialog.open(fileChooser.activity, null)
    }

    override fun onSuccess(filePath: File?) {
        this.dialogRef?.dismiss()
        this.dialogRef = null
        fileChooser.deliverResult(
            filePath?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                    AppContextHolder.appContext,
                    "${AppContextHolder.appContext.packageName}.salad.fileprovider",
                    it
                ) else Uri.fromFile(it)
            })
    }

    // Compression failed: fall back to the uncompressed file
    override fun onError(e: Throwable?) {
        this.dialogRef?.dismiss()
        this.dialogRef = null
        fileChooser.deliverResult(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                AppContextHolder.appContext,
                "${AppContextHolder.appContext.packageName}.salad.fileprovider",
                outputFile
            ) else Uri.fromFile(outputFile)
        )
    }
}
