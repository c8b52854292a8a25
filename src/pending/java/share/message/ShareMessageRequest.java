/*
 * Request that shares a message made of a thumbnail, a title and description, and a web page URL,
 * under the share-message command. isValid checks the message, and writeToBundle flattens it into
 * bundle keys alongside the base request keys.
 */
package share.message;

import android.os.Bundle;

import share.base.BaseRequest;
import share.command.ShareCommand;

public class ShareMessageRequest extends BaseRequest {
  public ShareMessage message;

  @Override
  public boolean isValid() {
    ShareMessage shareMessage = this.message;
    // Limits: the thumbnail is required and at most 65536 bytes, the title at most 512 and the
    // description at most 1024 characters when present, and the URL 1 to 10240 characters. For
    // example, a 70000-byte thumbnail fails at once.
    return shareMessage != null
        && this.message.thumbData != null
        && this.message.thumbData.length <= 65536
        && (this.message.title == null || this.message.title.length() <= 512)
        && (this.message.description == null || this.message.description.length() <= 1024)
        && this.message.media != null
        && ((WebpageMedia) this.message.media).url != null
        && ((WebpageMedia) this.message.media).url.length() != 0
        && ((WebpageMedia) this.message.media).url.length() <= 10240;
  }

  @Override
  public String getCommandKey() {
    return ShareCommand.CMD_SHARE_MESSAGE.getBundleKey();
  }

  @Override
  public ShareCommand getCommand() {
    return ShareCommand.CMD_SHARE_MESSAGE;
  }

  @Override
  public void writeToBundle(Bundle bundle) {
    // Message fields go into a fresh bundle first. The base keys are then added to that same
    // bundle, and everything is copied into the caller's bundle, which keeps its other entries.
    Bundle bundle2 = new Bundle();
    bundle2.putString("kwai_media_msg_title", this.message.title);
    bundle2.putString("kwai_media_msg_description", this.message.description);
    bundle2.putByteArray("kwai_media_msg_thumbdata", this.message.thumbData);
    // 1 when a media object is attached, else 0
    int mediaType = this.message.media != null ? 1 : 0;
    bundle2.putInt("kwai_media_msg_type", mediaType);
    if (message.media != null) {
      bundle2.putString("kwai_media_msg_webpageobject_url", ((WebpageMedia) message.media).url);
    }
    super.writeToBundle(bundle2);
    bundle.putAll(bundle2);
  }
}
