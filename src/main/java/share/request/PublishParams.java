/*
 * Plain holder for publish input: a list of file paths, a caption and an extra string.
 */
package share.request;

import java.util.ArrayList;

public class PublishParams {
    public ArrayList<String> filePaths;
    public String caption;
    public String extra;
}
