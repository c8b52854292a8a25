// Stand-in for the maker's statistics SDK configuration (us.renbenix.bigdata.config.BDConfig), not served.
// Only the builder calls the app makes; the values are not used by the stand-in SDK.
package us.renbenix.bigdata.config;

import android.content.Context;

public final class BDConfig {
    private BDConfig() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setCuid(String cuid) {
            return this;
        }

        public Builder setCid(String cid) {
            return this;
        }

        public Builder setGps(String longitude, String latitude) {
            return this;
        }

        public Builder setNewUserTime(String time) {
            return this;
        }

        public Builder setChannel(String channel) {
            return this;
        }

        public Builder setPicNum(String photoNum, String videoNum) {
            return this;
        }

        public BDConfig build() {
            return new BDConfig();
        }
    }
}
