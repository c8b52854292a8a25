/*
 * Process-wide bounded string queue that carries log entries and command markers from producers to
 * a consumer that blocks in take(). When needAddFlush is set, which is the default, each offered
 * log is followed by a FLUSH marker.
 */
package us.renbenix.bigdata.queue;

import java.util.concurrent.ArrayBlockingQueue;

public class LogQueueManager {
    /**
     * Volatile so the double-checked locking in instance() never publishes a partly built
     * instance.
     */
    private static volatile LogQueueManager sInstance;
    private static final int QUEUE_CAPACITY = 100;

    private final ArrayBlockingQueue<String> mQueue;

    public static final String CMD_UPLOAD = "UPLOAD";
    public static final String CMD_FLUSH = "FLUSH";

    private static final String TAG = "LogQueueManager";
    private boolean needAddFlush = true;

    private LogQueueManager() {
        mQueue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
    }

    public static LogQueueManager instance() {
        if (sInstance == null) {
            synchronized (LogQueueManager.class) {
                if (sInstance == null) {
                    sInstance = new LogQueueManager();
                }
            }
        }
        return sInstance;
    }

    public void offer(String log) {
        // A non-blocking offer: once 100 items are queued, the entry is silently dropped. With
        // flush markers on, each log uses two slots, so 50 unconsumed logs fill the queue.
        mQueue.offer(log);
        // Optionally follow each log entry with a flush command
        if (needAddFlush) {
            // The marker is offered separately, so it can be dropped when the log took the last
            // free slot.
            mQueue.offer(CMD_FLUSH);
        }
    }

    public void setNeedAddFlush(boolean needAddFlush) {
        this.needAddFlush = needAddFlush;
    }

    public String take() throws InterruptedException {
        // Blocks until an entry or marker is available.
        return mQueue.take();
    }
}
