/*
 * Declares GET, keyed GET and stream-body POST calls that each report their outcome as a
 * BDNetworkResult.
 */
package us.renbenix.bigdata.network.basic;

import java.io.SequenceInputStream;

import us.renbenix.bigdata.network.model.BDNetworkResult;

public interface IBDNetwork {

    BDNetworkResult get(String url);

    BDNetworkResult post(String url, SequenceInputStream inputStream);

    BDNetworkResult get(String key, String url);
}
