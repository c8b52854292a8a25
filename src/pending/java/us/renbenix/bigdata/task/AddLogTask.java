/*
 * Task that pushes the log prepared by setLog into the shared queue. If execute runs before
 * setLog, it offers null, which ArrayBlockingQueue rejects with NullPointerException.
 */
package us.renbenix.bigdata.task;

import us.renbenix.bigdata.queue.LogQueueManager;
import us.renbenix.bigdata.task.basic.IBDTask;

public class AddLogTask implements IBDTask {
    private String mLog;

    @Override
    public void execute() {
        LogQueueManager.instance().offer(mLog);
    }

    @Override
    public void destroy() {

    }

    public void setLog(String log) {
        // The epoch-millisecond prefix records when setLog ran, not when the entry was queued.
        mLog = System.currentTimeMillis() + " " + log;
    }

    @Override
    public Object getOrigin() {
        return null;
    }
}
