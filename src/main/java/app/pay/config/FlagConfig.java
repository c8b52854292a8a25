/*
 * Maps single-bit integer flags to PayChannel handlers and carries a strict switch. The nested
 * Builder collects the entries and rejects any flag that is not a positive power of two or that is
 * already registered.
 */
package app.pay.config;

import android.util.SparseArray;

public class FlagConfig {

    public final SparseArray<PayChannel> flags;

    public final boolean strict;

    public FlagConfig(SparseArray<PayChannel> flag, boolean strict) {
        this.flags = flag;
        this.strict = strict;
    }

    public static class Builder {
        public SparseArray<PayChannel> flags;

        public boolean strict;

        public Builder() {
            flags = new SparseArray<>(5);
            strict = false;
        }

        public Builder addFlag(int flag, PayChannel payChannel) {
            // a flag must have exactly one bit set
            int temp = flag;
            int counter = 0;
            // The loop counts set bits by shifting right. Flag 6 (binary 110) gives counter 2 and
            // is rejected, while flag 8 gives 1. A negative flag skips the loop, leaves counter at
            // 0 and is rejected too.
            while (temp > 0) {
                counter += (temp & 0x1);
                temp = temp >> 1;
            }

            final boolean valid = counter == 1;

            if (!valid) {
                throw new RuntimeException("error flag, must is 2^N,  N:[0 - 31]");
            }

            final PayChannel exist = flags.get(flag);

            if (exist != null) {
                throw new RuntimeException("error repeat flag:" + flag);
            }
            flags.append(flag, payChannel);
            return this;
        }
    }

}
