/*
 * Thread factory that gives each factory a pool number taken from the static poolCount and each
 * thread a sequence number within its factory. Names read prefix + pool + "-thread-" + n, so the
 * first factory built with "uil-pool-" names its threads uil-pool-1-thread-1, uil-pool-1-thread-2
 * and so on. Threads join the group of the thread that built the factory, are forced non-daemon
 * and get the configured priority.
 */
package app.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 自己实现ThreadFactory接口类，加上了PoolCount计数器
 */
@SuppressWarnings("WeakerAccess")
public class NamedThreadFactory implements ThreadFactory {

    /**
     * 被ExecutorService使用的计数器
     */
    public static final AtomicInteger poolCount = new AtomicInteger(1);
    /**
     * 线程计数器,根据ExecutorService而设置
     */
    public final AtomicInteger threadCount = new AtomicInteger(1);
    /**
     * 优先级
     */
    public final int priority;
    /**
     * 获取当前线程的线程组
     */
    public final ThreadGroup group;
    /**
     * 线程名前辍
     */
    public final String namePrefix;

    /**
     * @param priority [Thread.MIN_PRIORITY, Thread.MAX_PRIORITY]
     * @param prefix   希望命名的线程名前辍
     */
    public NamedThreadFactory(int priority, String prefix) {
        this.priority = priority;
        // The group is captured once from the constructing thread, not from whichever thread later
        // calls newThread.
        group = Thread.currentThread().getThreadGroup();
        namePrefix = new StringBuilder(prefix)
                .append(poolCount.getAndIncrement())
                .append("-thread-")
                .toString();
    }

    @Override
    public Thread newThread(Runnable r) {
        final String threadName = namePrefix + threadCount.getAndIncrement();
        // A stackSize of 0 leaves the stack size to the VM default.
        Thread thread = new Thread(group, r, threadName, 0);
        // A new thread inherits daemon status from the thread that creates it, so this keeps pool
        // threads non-daemon even when newThread runs on a daemon thread.
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        // setPriority throws IllegalArgumentException outside MIN_PRIORITY..MAX_PRIORITY and is
        // capped at the group's maximum priority.
        thread.setPriority(priority);
        return thread;
    }
}
