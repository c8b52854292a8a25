/*
 * Subclasses BDNetworkCore and passes both GET and POST straight to the parent, so these two calls
 * return the parent's response string and throw its exceptions unchanged.
 */
package us.renbenix.bigdata.network.core;

import java.io.IOException;
import java.io.SequenceInputStream;

import us.renbenix.bigdata.network.basic.NetworkException;

public class BDNetworkJSONCore extends BDNetworkCore {

    @Override
    public String get(String url) throws IOException, NetworkException {
        return super.get(url);
    }

    @Override
    public String post(String url, SequenceInputStream inputStream) throws IOException, NetworkException {
        return super.post(url, inputStream);
    }
}
