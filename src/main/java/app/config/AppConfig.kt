/*
 * Process-wide network setup and account cache. One lazily built Moshi and OkHttpClient feed a
 * Retrofit that retrofit() caches per host and rebuilds when host changes. The API wrappers create
 * their services from it. The user, VIP and cached fields are plain volatile slots for other code
 * to set and read.
 */
package app.config

import android.os.Build
import app.common.AppContextHolder
import com.dormelia.salad.core.modle.UserInfo
import com.dormelia.salad.core.modle.VipInfo
import com.squareup.moshi.Moshi
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The app's network set-up: one OkHttp client, the Retrofit for the app backend and the common
 * request parameters, plus the account state last read from the backend.
 *
 * The backend's address is a setting: [host] is empty until the start code (or a test) sets it,
 * and retrofit() is rebuilt whenever it changes.
 */
object AppConfig {

    /** Base URL of the app backend, e.g. "https://api.example/" (scheme, host and optional port). */
    @Volatile
    @JvmStatic
    var host: String = ""

    /** 编辑器版本（来自 EditorFeature.editorVersion），启动时写入 */
    @Volatile
    var editorState: Int = 0

    /**
     * Content types for request bodies. jsonMediaType is just another name for JSON_MEDIA_TYPE.
     */
    val JSON_MEDIA_TYPE: MediaType = "application/json; charset=utf-8".toMediaType()
    val FORM_MEDIA_TYPE: MediaType = "application/x-www-form-urlencoded".toMediaType()
    val jsonMediaType: MediaType get() = JSON_MEDIA_TYPE

    /**
     * One Moshi with no custom adapters, built on first use and shared by the Retrofit converter
     * and PhotoUploader.
     */
    val moshi: Moshi by lazy { Moshi.Builder().build() }

    /**
     * Exposed as the Lazy itself, so the client is built only when its value is first read.
     * Timeouts are 15 s to connect and 30 s to read and write.
     */
    val okHttpClient: Lazy<OkHttpClient> = lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }
    /**
     * The same Lazy as okHttpClient, under another name.
     */
    val httpClient: Lazy<OkHttpClient> get() = okHttpClient

    /**
     * The host the cached Retrofit was built for. Both fields are read and written only inside the
     * synchronized retrofit().
     */
    private var retrofitHost: String? = null
    private var retrofit: Retrofit? = null

    /** The Retrofit for the app backend at the current [host]. */
    @Synchronized
    fun retrofit(): Retrofit {
        val base = host
        // Throws IllegalArgumentException while host is empty.
        require(base.isNotEmpty()) { "AppConfig.host is not set" }
        val current = retrofit
        // Reused only while host still matches. Services created from an older instance keep its
        // old base URL.
        if (current != null && retrofitHost == base) return current
        return Retrofit.Builder()
            .baseUrl(if (base.endsWith("/")) base else "$base/")
            .client(okHttpClient.value)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .also {
                // Cached together with its host so the next call can compare the two.
                retrofit = it
                retrofitHost = base
            }
    }

    /**
     * The same instance retrofit() returns.
     */
    fun apiClient(): Retrofit = retrofit()

    /** Parameters every backend call and pay order carries; entries already present are replaced. */
    fun addCommonParams(params: MutableMap<String, String>) {
        val context = AppContextHolder.appContext
        params["platform"] = "android"
        params["package"] = context.packageName
        // Missing package info or a null versionName gives an empty version instead of an
        // exception.
        params["version"] = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull().orEmpty()
        // The SDK level as a number, such as "33", not the release name.
        params["osVersion"] = Build.VERSION.SDK_INT.toString()
        params["model"] = Build.MODEL.orEmpty()
    }

    /**
     * Volatile, so a write on one thread is seen by readers on others. No lock covers
     * read-then-write sequences.
     */
    @Volatile
    var userInfo: UserInfo? = null

    @Volatile
    var vipInfo: VipInfo? = null

    /** Cached account values that ClearSessionJob drops on logout. */
    @Volatile
    var cachedValue: Any? = null

    /**
     * An untyped slot like cachedValue, so readers have to cast it.
     */
    @Volatile
    var cachedConfig: Any? = null
}
