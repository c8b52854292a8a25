/*
 * Base for outgoing requests. Subclasses supply the command, the command key and the validity
 * check, and writeToBundle stores the command string, transaction and session id under fixed keys.
 */
package share.base;

import android.os.Bundle;

import share.command.ShareCommand;

public abstract class BaseRequest {
  public String transaction;
  public String sessionId;

  public abstract ShareCommand getCommand();

  public abstract boolean isValid();

  public abstract String getCommandKey();

  public void writeToBundle(Bundle bundle) {
    bundle.putString("kwai_bundle_command", getCommand().getCmdString());
    bundle.putString("kwai_bundle_transaction", this.transaction);
    bundle.putString("kwai_bundle_session_id", this.sessionId);
  }
}
