/*
 * Declares GET and stream-body POST calls that return the response text or throw IOException or
 * NetworkException.
 */
package us.renbenix.bigdata.network.core;

import java.io.IOException;
import java.io.SequenceInputStream;

import us.renbenix.bigdata.network.basic.NetworkException;

public interface IBDNetorkCore {

    String get(String param) throws IOException, NetworkException;

    String post(String url, SequenceInputStream inputStream) throws IOException, NetworkException;
}
