// Stand-in for GrowingIO GPush core's notification message (not served): its name and the target it opens.
package com.growingio.android.sdk.gpush.core.message;

public class OriginalPushMessage extends GPushMessage {
    private final String messageName;
    private final String actionTarget;

    public OriginalPushMessage(String messageName, String actionTarget) {
        this.messageName = messageName;
        this.actionTarget = actionTarget;
    }

    public String getMessageName() {
        return messageName;
    }

    public String getActionTarget() {
        return actionTarget;
    }
}
