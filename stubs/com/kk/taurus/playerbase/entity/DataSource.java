// Stand-in for PlayerBase's com.kk.taurus.playerbase.entity.DataSource (library not served):
// what to play, as a path/url string, a Uri, an asset path or a raw resource id.
package com.kk.taurus.playerbase.entity;

import android.net.Uri;

import java.util.HashMap;

public class DataSource {
    private String data;
    private Uri uri;
    private String assetsPath;
    private int rawId = -1;
    private HashMap<String, String> extra;

    public DataSource() {
    }

    public DataSource(String data) {
        this.data = data;
    }

    public static Uri buildAssetsUri(String assetsPath) {
        return Uri.parse("asset:///" + assetsPath);
    }

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public Uri getUri() { return uri; }
    public void setUri(Uri uri) { this.uri = uri; }
    public String getAssetsPath() { return assetsPath; }
    public void setAssetsPath(String assetsPath) { this.assetsPath = assetsPath; }
    public int getRawId() { return rawId; }
    public void setRawId(int rawId) { this.rawId = rawId; }
    public HashMap<String, String> getExtra() { return extra; }
    public void setExtra(HashMap<String, String> extra) { this.extra = extra; }

    @Override
    public String toString() {
        return "DataSource{data=" + data + ", uri=" + uri + ", assetsPath=" + assetsPath + ", rawId=" + rawId + "}";
    }
}
