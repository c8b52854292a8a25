/*
 * Creates one shared instance per feature interface on first use. Each Lazy loads its
 * implementation class by name and builds it through a public no-argument constructor, or builds a
 * fallback proxy when that class is not on the classpath. Initializers run under the Lazy's own
 * lock, so concurrent first reads get the same object, and later reads return it without loading
 * again. Nothing is created when the object itself is initialized; the first read of a field's
 * value, directly or through a getter at the bottom, triggers the lookup.
 */
package app.feature

import app.feature.account.AccountFeature
import app.feature.admin.AdminFeature
import app.feature.editor.EditorFeature
import app.feature.home.HomeFeature
import app.feature.music.MusicFeature
import app.feature.output.OutputFeature
import app.feature.sceneryshot.SceneryShotFeature
import app.feature.setting.SettingFeature
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * Feature 注册表
 *
 * 通过反射按类名实例化各 feature 的真实实现；
 * 实现类不存在（ClassNotFoundException）时，退化为 noop Proxy，
 * 其方法返回 false / 0 / 0.0f / null。
 */
object FeatureRegistry {

    @JvmField
    val homeFeature: Lazy<HomeFeature> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // Only ClassNotFoundException is caught. A class that exists but has no accessible
            // no-argument constructor, or that does not implement HomeFeature, throws out of
            // value. A SYNCHRONIZED Lazy keeps only a successful result, so the next read runs the
            // whole initializer again.
            val real: HomeFeature? = try {
                Class.forName("app.home.async.HomeLauncher").newInstance() as HomeFeature
            } catch (_: ClassNotFoundException) {
                // Null here makes the elvis below build the fallback instead.
                null
            }
            // The proxy class is defined in this object's class loader and implements only
            // HomeFeature. Every call on it, including hashCode and equals inherited from Object,
            // reaches the handler, which ignores the proxy and the arguments.
            real ?: Proxy.newProxyInstance(
                FeatureRegistry::class.java.classLoader,
                arrayOf(HomeFeature::class.java),
                InvocationHandler { _, m, _ ->
                    when (m.returnType) {
                        // Boolean::class.java is the primitive boolean class, so a method declared
                        // as non-null Kotlin Boolean matches here, while one declared Boolean? is
                        // boxed and falls through to null.
                        Boolean::class.java -> false
                        Int::class.java -> 0
                        // Example: a method returning Float yields 0.0f, and one returning String
                        // or any other object type yields null.
                        Float::class.java -> 0.0f
                        else -> null
                    }
                },
            ) as HomeFeature
        }

    /**
     * Uses the same load-or-proxy steps as homeFeature, with its own lock and its own cached
     * value.
     */
    @JvmField
    val musicFeature: Lazy<MusicFeature> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val real: MusicFeature? = try {
            // The string is matched exactly, so renaming or moving the implementation without
            // updating it sends callers to the proxy without any error.
            Class.forName("e.a.a.i.intent.MusicIntentFactory").newInstance() as MusicFeature
        } catch (_: ClassNotFoundException) {
            null
        }
        real ?: Proxy.newProxyInstance(
            FeatureRegistry::class.java.classLoader,
            arrayOf(MusicFeature::class.java),
            InvocationHandler { _, m, _ ->
                when (m.returnType) {
                    Boolean::class.java -> false
                    Int::class.java -> 0
                    Float::class.java -> 0.0f
                    else -> null
                }
            },
        ) as MusicFeature
    }

    /**
     * Admin code that reads a Boolean method gets false from the fallback, so checks on it read as
     * off when the implementation is absent.
     */
    @JvmField
    val adminFeature: Lazy<AdminFeature> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val real: AdminFeature? = try {
            Class.forName("com.dormelia.salad.admin.AdminFeatureImpl").newInstance() as AdminFeature
        } catch (_: ClassNotFoundException) {
            null
        }
        real ?: Proxy.newProxyInstance(
            FeatureRegistry::class.java.classLoader,
            arrayOf(AdminFeature::class.java),
            InvocationHandler { _, m, _ ->
                when (m.returnType) {
                    Boolean::class.java -> false
                    Int::class.java -> 0
                    Float::class.java -> 0.0f
                    else -> null
                }
            },
        ) as AdminFeature
    }

    /**
     * The lookup and fallback for OutputFeature; a failure here does not affect the other fields.
     */
    @JvmField
    val outputFeature: Lazy<OutputFeature> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val real: OutputFeature? = try {
            Class.forName("app.output.OutputLauncher").newInstance() as OutputFeature
        } catch (_: ClassNotFoundException) {
            null
        }
        real ?: Proxy.newProxyInstance(
            FeatureRegistry::class.java.classLoader,
            arrayOf(OutputFeature::class.java),
            InvocationHandler { _, m, _ ->
                when (m.returnType) {
                    Boolean::class.java -> false
                    Int::class.java -> 0
                    Float::class.java -> 0.0f
                    else -> null
                }
            },
        ) as OutputFeature
    }

    /**
     * Same pattern; the cast after newInstance() is where a class that does not implement
     * SceneryShotFeature fails.
     */
    @JvmField
    val sceneryShotFeature: Lazy<SceneryShotFeature> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val real: SceneryShotFeature? = try {
            Class.forName("com.dormelia.salad.sceneryShot.feature.SceneryShotFeatureImpl").newInstance() as SceneryShotFeature
        } catch (_: ClassNotFoundException) {
            null
        }
        real ?: Proxy.newProxyInstance(
            FeatureRegistry::class.java.classLoader,
            arrayOf(SceneryShotFeature::class.java),
            InvocationHandler { _, m, _ ->
                when (m.returnType) {
                    Boolean::class.java -> false
                    Int::class.java -> 0
                    Float::class.java -> 0.0f
                    else -> null
                }
            },
        ) as SceneryShotFeature
    }

    /**
     * Account lookup, also reached through getAccountFeature().
     */
    @JvmField
    val accountFeature: Lazy<AccountFeature> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val real: AccountFeature? = try {
            Class.forName("app.subscribe.AccountBridge").newInstance() as AccountFeature
        } catch (_: ClassNotFoundException) {
            null
        }
        real ?: Proxy.newProxyInstance(
            FeatureRegistry::class.java.classLoader,
            arrayOf(AccountFeature::class.java),
            InvocationHandler { _, m, _ ->
                when (m.returnType) {
                    Boolean::class.java -> false
                    Int::class.java -> 0
                    Float::class.java -> 0.0f
                    else -> null
                }
            },
        ) as AccountFeature
    }

    /**
     * Settings lookup; its fallback answers 0 for Int methods.
     */
    @JvmField
    val settingFeature: Lazy<SettingFeature> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val real: SettingFeature? = try {
            Class.forName("app.setting.coupon.SettingsNavigator").newInstance() as SettingFeature
        } catch (_: ClassNotFoundException) {
            null
        }
        real ?: Proxy.newProxyInstance(
            FeatureRegistry::class.java.classLoader,
            arrayOf(SettingFeature::class.java),
            InvocationHandler { _, m, _ ->
                when (m.returnType) {
                    Boolean::class.java -> false
                    Int::class.java -> 0
                    Float::class.java -> 0.0f
                    else -> null
                }
            },
        ) as SettingFeature
    }

    /**
     * Editor lookup, also reached through getEditorFeature().
     */
    @JvmField
    val editorFeature: Lazy<EditorFeature> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val real: EditorFeature? = try {
            Class.forName("app.editor.bridge.EditorBridge").newInstance() as EditorFeature
        } catch (_: ClassNotFoundException) {
            null
        }
        real ?: Proxy.newProxyInstance(
            FeatureRegistry::class.java.classLoader,
            arrayOf(EditorFeature::class.java),
            InvocationHandler { _, m, _ ->
                when (m.returnType) {
                    Boolean::class.java -> false
                    Int::class.java -> 0
                    Float::class.java -> 0.0f
                    else -> null
                }
            },
        ) as EditorFeature
    }

    /** 常用 feature 的快捷访问。 */
    @JvmStatic
    fun getAccountFeature(): AccountFeature = accountFeature.value
    /**
     * Reading value here runs the editor initializer on the first call and returns the cached
     * instance after that.
     */
    @JvmStatic
    fun getEditorFeature(): EditorFeature = editorFeature.value
    /**
     * Like the other getters, this returns the real MusicFeature or the proxy, and callers cannot
     * tell which from the type.
     */
    @JvmStatic
    fun getMusicFeature(): MusicFeature = musicFeature.value
}
