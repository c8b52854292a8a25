package app.filechooser

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.webkit.ValueCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.common.AppContextHolder
import app.common.StorageDirs
import com.dormelia.salad.core.R
import java.io.File
import java.util.UUID
import top.zibin.luban.Luban

/**
 * 为web H5的文件上传配置一个Activity
 * H5的文件上传是一个跳转到原生界面的过程
 * 原生界面完成后 给结果值交给H5进程处理
 */
class FileChooser(val activity: FragmentActivity) {
    /**
     * The page's pending callback; deliverResult clears it, so later deliveries are dropped until
     * a new one is set.
     */
    var uploadCallback: ValueCallback<Array<Uri>>? = null
    var acceptType: String? = null

    private var videoLauncher: ActivityResultLauncher<Intent>? = null
    private var imageLauncher: ActivityResultLauncher<Intent>? = null
    private var pickLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Public so the caller can start the flow; its result branches on acceptType.
     */
    var permissionLauncher: ActivityResultLauncher<String>? = null

    /**
     * Set before video capture starts and returned as-is on RESULT_OK, because the output location
     * was given to the camera app.
     */
    private var videoUri: Uri? = null
    private var imageUri: Uri? = null
    /**
     * Kept so the photo result handler can compress it, and so CompressCallback can fall back to
     * it.
     */
    private var imageFile: File? = null

    init {
        with(activity) {
            // Registration waits until the activity reaches CREATED; until then all four launchers
            // are null and the ?. launches do nothing.
            lifecycleScope.launchWhenCreated {
                videoLauncher = registerForActivityResult(
                    ActivityResultContracts.StartActivityForResult()
                ) { result ->
                    if (result.resultCode == AppCompatActivity.RESULT_OK) {
                        deliverResult(videoUri)
                    } else {
                        deliverResult(null)
                    }
                }

                imageLauncher = registerForActivityResult(
                    ActivityResultContracts.StartActivityForResult()
                ) { result ->
                    if (result.resultCode == AppCompatActivity.RESULT_OK) {
                        // Copies the mutable field into a local so the null check still holds when
                        // the compressor is built.
                        val iFile = imageFile
                        if (null == iFile) {
                            deliverResult(null)
                        } else {
                            // CompressCallback opens the loading dialog and later delivers either
                            // the compressed file or iFile.
                            Luban.with(applicationContext)
                                .load(iFile)
                                .setCompressListener(CompressCallback(
                                    this@FileChooser,
                                    null, iFile))
                                .launch()
                        }
                    } else {
                        deliverResult(null)
                    }
                }

                pickLauncher = registerForActivityResult(
                    ActivityResultContracts.StartActivityForResult()
                ) { result ->
                    val data = result.data
                    // The picked item's Uri is in data.data; a missing intent is treated the same
                    // as a cancel.
                    if (result.resultCode == AppCompatActivity.RESULT_OK && data != null) {
                        deliverResult(data.data)
                    } else {
                        deliverResult(null)
                    }
                }

                permissionLauncher = registerForActivityResult(
                    ActivityResultContracts.RequestPermission()
                ) { isGranted ->
                    if (isGranted) {
                        when (acceptType) {
                            "video/*" -> {
                                // The UUID with its dashes removed gives 32 hex characters, so the
                                // name looks like 32 characters followed by ".mp4".
                                val videoFile = File(
                                    StorageDirs.cacheDir(),
                                    "${UUID.randomUUID().toString().replace("-", "")}.mp4"
                                )
                                if (videoFile.exists()) videoFile.delete()
                                videoUri =
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                                        AppContextHolder.appContext,
                                        "${AppContextHolder.appContext.packageName}.salad.fileprovider",
                                        videoFile
                                    ) else Uri.fromFile(
                                        videoFile)
                                val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                                // Grant flags are added only on API 24 and later, where the output
                                // is a FileProvider content Uri.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                }
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                                // Quality 0 asks the camera for low quality, and the duration
                                // limit caps the recording at 10 seconds.
                                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
                                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10)
                                videoLauncher?.launch(intent)
                            }
                            "image/*" -> {
                                // Index 0 is the camera and index 1 is the album; the click
                                // handler treats any non-zero index as the album.
                                val choice = arrayOf<CharSequence>(
                                    AppContextHolder.appContext.getString(R.string.album_camera),
                                    AppContextHolder.appContext.getString(R.string.album)
                                )
                                val alertDialog: AlertDialog = AlertDialog.Builder(activity)
                                    .setTitle(R.string.pls_choose)
                                    .setItems(choice) { _, which ->
                                        if (0 != which) {
                                            val intent = Intent(
                                                Intent.ACTION_PICK,
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                            )
                                            pickLauncher?.launch(intent)
                                        } else {
                                            // The same file name is used on every capture, so a
                                            // photo from an earlier capture is deleted first.
                                            val tempImg = File(
                                                StorageDirs.cacheDir(),
                                                "/tempPhoto.jpg"
                                            )
                                            if (tempImg.exists()) tempImg.delete()
                                            imageFile = tempImg
                                            imageUri =
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                                                    AppContextHolder.appContext,
                                                    "${AppContextHolder.appContext.packageName}.salad.fileprovider",
                                                    tempImg
                                                ) else Uri.fromFile(
                                                    tempImg)
                                            val intent =
                                                Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                            }
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                                            imageLauncher?.launch(intent)
                                        }
                                    }
                                    .setOnCancelListener {
                                        // Dismissing the dialog without choosing still answers the
                                        // page with null.
                                        deliverResult(null)
                                    }
                                    .create()
                                alertDialog.show()
                            }
                            else -> {
                                // Any other type, including null or a narrower one such as
                                // "image/png", returns null at once.
                                deliverResult(null)
                            }
                        }
                    } else {
                        // A denied permission answers the page with null.
                        deliverResult(null)
                    }
                }
            }
        }

    }

    /**
     * A non-null Uri is wrapped in a one-element array, and null is passed through unchanged. The
     * callback is then cleared, so the page receives at most one answer per request.
     */
    fun deliverResult(result: Uri?) {
        uploadCallback?.onReceiveValue(result?.let { arrayOf(it) })
        uploadCallback = null
    }
}
