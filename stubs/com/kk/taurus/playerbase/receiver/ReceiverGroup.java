// Stand-in for PlayerBase's ReceiverGroup (library not served): the covers of one video, by key.
package com.kk.taurus.playerbase.receiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReceiverGroup {
    private final Map<String, BaseCover> receivers = new LinkedHashMap<>();

    /** A receiver added under a key already used replaces the one there. */
    public void addReceiver(String key, BaseCover receiver) {
        receivers.put(key, receiver);
    }

    public BaseCover getReceiver(String key) {
        return receivers.get(key);
    }

    /** The covers from the lowest level to the highest (the order they are laid over the video). */
    public List<BaseCover> byLevel() {
        List<BaseCover> list = new ArrayList<>(receivers.values());
        Collections.sort(list, (a, b) -> Integer.compare(a.getCoverLevel(), b.getCoverLevel()));
        return list;
    }
}
