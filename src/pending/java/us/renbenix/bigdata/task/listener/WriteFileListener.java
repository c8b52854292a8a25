/*
 * Callbacks for a log-writing task: item written, file to upload, size limit reached.
 */
package us.renbenix.bigdata.task.listener;

import us.renbenix.bigdata.task.WriteLogFileTask;

public interface WriteFileListener {

    void onItemWrote(WriteLogFileTask task);

    void uploadFile(String absolutePath);

    void onReachSizeLimit(String absolutePath);

}
