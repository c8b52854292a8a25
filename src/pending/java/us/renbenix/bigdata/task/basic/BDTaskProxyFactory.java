/*
 * Wraps a task in a proxy so that calling execute runs the task's own execute on a background
 * executor instead of the caller's thread. Destroy tears down the task, cancels the pending run
 * and shuts the executor down. getOrigin returns the wrapped task. proxy must run before any call
 * reaches exec, because it creates the executor and runnable that exec uses.
 */
package us.renbenix.bigdata.task.basic;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import us.renbenix.bigdata.proxy.BDProxyFactory;
import us.renbenix.bigdata.task.UploadFileTask;

public class BDTaskProxyFactory<T extends IBDTask> extends BDProxyFactory<T, IBDTask> {

    private ExecutorService mExecutors;
    private Runnable mRunnable;
    private Future<?> mFuture;

    private BDTaskProxyFactory() {
    }

    public static <T extends IBDTask> BDTaskProxyFactory<T> instance() {
        return new BDTaskProxyFactory<>();
    }

    @Override
    public Object exec(Object proxyInstance, Method method, Object[] args) throws Throwable {

        if (method.getName().equals("execute")) {
            // Each call overwrites mFuture, so destroy can cancel only the most recent submission.
            mFuture = mExecutors.submit(mRunnable);
        } else if (method.getName().equals("destroy")) {
            mOrigin.destroy();
            if (mFuture != null) {
                mFuture.cancel(true);
            }
            mExecutors.shutdown();
        } else if (method.getName().equals("getOrigin")) {
            return mOrigin;
        }
        // Any other method name returns null without reaching the wrapped task.
        return null;
    }

    @Override
    public IBDTask proxy(final T origin) {
        // Upload tasks run one at a time; other tasks may run concurrently
        if (origin instanceof UploadFileTask) {
            mExecutors = Executors.newSingleThreadExecutor();
        } else {
            mExecutors = Executors.newCachedThreadPool();
        }
        mRunnable = new Runnable() {
            @Override
            public void run() {
                origin.execute();
            }
        };
        return super.proxy(origin);
    }


}
