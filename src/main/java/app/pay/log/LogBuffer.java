/*
 * Shared bounded queue for log entries that holds at most 300 objects.
 */
package app.pay.log;

import java.util.concurrent.LinkedBlockingQueue;

public final class LogBuffer {
    public static LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>(300);
}
