// Stand-in for MobSDK's result callback (com.mob.OperationCallback), not served.
package com.mob;

public abstract class OperationCallback<T> {
    public void onComplete(T data) {
    }

    public void onFailure(Throwable throwable) {
    }
}
