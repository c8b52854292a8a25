/*
 * Request that publishes picture files under the single-picture command. isValid requires a
 * non-empty path list in which every path is an image file and also a valid path. writeToBundle
 * turns the params into bundle entries, then adds the base keys and a target page.
 */
package share.request;

import android.os.Bundle;

import common.text.StringBuilders;
import common.util.CoroutineUtilsKt;
import share.base.BaseRequest;
import share.command.ShareCommand;

public class SinglePictureRequest extends BaseRequest {
  public PublishParams params;

  @Override
  public boolean isValid() {
    // The first failing check returns false. For example, a list with one image path and one
    // non-image path is rejected before any path-validity check runs.
    PublishParams publishParams = this.params;
    if (publishParams == null) {
      return false;
    }
    if (this.params.filePaths == null || this.params.filePaths.size() == 0) {
      return false;
    }
    if (this.params.filePaths != null && this.params.filePaths.size() > 0) {
      for (String path : this.params.filePaths) {
        if (!CoroutineUtilsKt.isImageFile(path)) {
          return false;
        }
      }
    }
    if (this.params.filePaths == null || this.params.filePaths.size() == 0) {
      return false;
    }
    if (this.params.filePaths != null && this.params.filePaths.size() > 0) {
      for (String path : this.params.filePaths) {
        if (!StringBuilders.isValidPath(path)) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public ShareCommand getCommand() {
    return ShareCommand.CMD_SINGLE_PICTURE_PUBLISH;
  }

  @Override
  public String getCommandKey() {
    return ShareCommand.CMD_SINGLE_PICTURE_PUBLISH.getBundleKey();
  }

  @Override
  public void writeToBundle(Bundle bundle) {
    Bundle bundle2 = CoroutineUtilsKt.toBundle(params);
    super.writeToBundle(bundle2);
    bundle.putAll(bundle2);
    // This is written after putAll, so it replaces any targetPage that came from the params
    // bundle.
    bundle.putInt("targetPage", 3);
  }
}
