/*
 * Request that publishes video files under the single-video command. isValid accepts a path that
 * is an image file, or otherwise a non-empty path whose file-name-map type contains video/, and
 * every path must also be a valid path. writeToBundle flattens the params and adds the base keys.
 */
package share.request;

import android.os.Bundle;
import android.text.TextUtils;

import java.net.URLConnection;

import common.text.StringBuilders;
import common.util.CoroutineUtilsKt;
import share.base.BaseRequest;
import share.command.ShareCommand;

public class SingleVideoRequest extends BaseRequest {
  public PublishParams params;

  @Override
  public boolean isValid() {
    // A null or empty list fails. For a path that isImageFile rejects, a mapped type such as
    // video/mp4 lets the loop continue, while a null type fails the whole request.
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
          // otherwise the path has to map to a video MIME type
          String contentTypeFor = URLConnection.getFileNameMap().getContentTypeFor(path);
          if (!TextUtils.isEmpty(path) && contentTypeFor != null && contentTypeFor.contains("video/")) {
            continue;
          }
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
    return ShareCommand.CMD_SINGLE_VIDEO_PUBLISH;
  }

  @Override
  public String getCommandKey() {
    return ShareCommand.CMD_SINGLE_VIDEO_PUBLISH.getBundleKey();
  }

  @Override
  public void writeToBundle(Bundle bundle) {
    Bundle bundle2 = CoroutineUtilsKt.toBundle(params);
    super.writeToBundle(bundle2);
    bundle.putAll(bundle2);
    // Both puts follow putAll, so targetPage 3 and a null coverFile replace whatever the params
    // bundle held under those keys.
    bundle.putInt("targetPage", 3);
    bundle.putString("coverFile", null);
  }
}
