/*
 * Media attachment for a shared message that carries only a page URL.
 */
package share.message;

public class WebpageMedia implements ShareMessage.MessageMedia {
  public String url;
}
