/*
 * Exposes the device's total and available RAM in bytes from ActivityManager.MemoryInfo. Each
 * value is computed once, on first access, under a synchronized lazy and then kept.
 */
package app.common

import android.app.ActivityManager
import android.content.Context

object MemoryUtils {
    val totalMemory: Long by lazy(LazyThreadSafetyMode.SYNCHRONIZED, TotalMemoryProvider)
    /**
     * Because of lazy, this is a snapshot from the first read and does not follow later changes in
     * free memory.
     */
    val availableMemory: Long by lazy(LazyThreadSafetyMode.SYNCHRONIZED, AvailableMemoryProvider)
    /**
     * The provider objects serve as lazy initializers by implementing Function0.
     */
    private object TotalMemoryProvider : Function0<Long> {
        override fun invoke(): Long {
            val manager = AppContextHolder.appContext.getSystemService(Context.ACTIVITY_SERVICE)
                    as ActivityManager
            val outInfo = ActivityManager.MemoryInfo()
            manager.getMemoryInfo(outInfo)
            return outInfo.totalMem
        }
    }

    private object AvailableMemoryProvider : Function0<Long> {
        override fun invoke(): Long {
            val manager = AppContextHolder.appContext.getSystemService(Context.ACTIVITY_SERVICE)
                    as ActivityManager
            val outInfo = ActivityManager.MemoryInfo()
            manager.getMemoryInfo(outInfo)
            return outInfo.availMem
        }
    }
}
