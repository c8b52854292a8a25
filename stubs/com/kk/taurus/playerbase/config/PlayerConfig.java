// Stand-in for PlayerBase's com.kk.taurus.playerbase.config.PlayerConfig (library not served):
// the table of decoder plans that BaseVideoView picks its player from.
package com.kk.taurus.playerbase.config;

import android.util.SparseArray;

import com.kk.taurus.playerbase.entity.DecoderPlan;
import com.kk.taurus.playerbase.player.SysMediaPlayer;

public class PlayerConfig {
    private static final SparseArray<DecoderPlan> plans = new SparseArray<>();
    private static int defaultPlanId = 0;
    /** An int option SaladApp sets to 20 (its meaning is lost in the obfuscated call site); kept, not used. */
    public static int option;

    static {
        // plan 0: Android's MediaPlayer
        addDecoderPlan(new DecoderPlan(0, SysMediaPlayer.class.getName(), "MediaPlayer"));
    }

    public static void addDecoderPlan(DecoderPlan plan) {
        plans.put(plan.getIdNumber(), plan);
    }

    public static void setDefaultPlanId(int planId) {
        defaultPlanId = planId;
    }

    public static int getDefaultPlanId() {
        return defaultPlanId;
    }

    public static DecoderPlan getPlan(int planId) {
        return plans.get(planId);
    }
}
