/*
 * Plain holder for a shared message: thumbnail bytes, title, description and one attached media
 * object.
 */
package share.message;

public final class ShareMessage {
  public byte[] thumbData;
  public String title;
  public String description;
  public MessageMedia media;

  public interface MessageMedia {
  }
}
