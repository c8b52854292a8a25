/*
 * Holds one lazily built, process-wide thread pool with one thread per processor, fed by an
 * unbounded queue so extra tasks wait their turn. Its threads are numbered from a shared counter
 * and run at background priority.
 */
package e.a.a.a.executor

import android.os.Process
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

object ExecutorHolder {
    private const val THREAD_NAME = "Salad-Comm-Thread-"
    private val keepAliveTime = 1L //空闲线程存活时间
    val poolSize = Runtime.getRuntime().availableProcessors() // 线程池维护的基本线程数目
    val executor by lazy {
        val queue = LinkedBlockingDeque<Runnable>()
        return@lazy ThreadPoolExecutor(
            poolSize, poolSize, keepAliveTime, TimeUnit.MINUTES, queue
        ).also {
            val threadCounter = AtomicLong(0L)
            it.threadFactory = SaladThreadFactory(threadCounter)
        }
    }

    class SaladThreadFactory(private val counter: AtomicLong) : ThreadFactory {
        @Override
        override fun newThread(runnable: Runnable): Thread {
            // The name uses the count before it is incremented, so the first thread is
            // Salad-Comm-Thread-0.
            val thread = object : Thread(runnable, THREAD_NAME + counter.get()) {
                override fun run() {
                    // setThreadPriority without a thread id changes the calling thread, so it is
                    // set here inside run, on the pool thread itself.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                    super.run()
                }
            }
            counter.incrementAndGet()
            return thread
        }
    }
}
