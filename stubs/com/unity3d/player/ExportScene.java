// Stand-in for the Unity scene object "AIExportPlanController" and the engine's side of an export (Unity and its
// renderer are not rebuilt). On ExportStart the engine would render the plan's frames and hand them to the
// app's encoder; here a blank video of the plan's length and size is made by Debian's `ffmpeg` at the path the
// app's encoder writes to, then the engine's end of the export is reported through the bridge's callbacks, as
// the native library calls them: the plan is complete, then the last blit.
package com.unity3d.player;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class ExportScene {
    private static final int EXPORT_PLAN = 2;
    private static final int BASIC_COMPLETE = 910;

    private ExportScene() {
    }

    static void start(String planJson) {
        new Thread(() -> run(planJson), "UnityExport").start();
    }

    private static void run(String planJson) {
        try {
            JSONObject options = new JSONObject(planJson).getJSONObject("moviePlan").getJSONObject("options");
            JSONObject size = options.getJSONObject("resolution");
            Class<?> bridgeClass = Class.forName("com.renbenix.bestel.bridge.BestelUnityBridge");
            Object bridge = bridgeClass.getField("INSTANCE").get(null);
            Object holder = call(bridge, "getObject", EXPORT_PLAN);
            Object listener = ((WeakReference<?>) holder.getClass().getMethod("getListener").invoke(holder)).get();
            Object encoder = field(listener, "releaser");
            String output = (String) encoder.getClass().getMethod("getOutputFilePath").invoke(encoder);
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi",
                    "-i", "color=c=black:s=" + size.getInt("width") + "x" + size.getInt("height")
                    + ":r=" + Math.max(1, (int) options.getDouble("fps")) + ":d=" + options.getDouble("period"),
                    "-pix_fmt", "yuv420p", output).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (ffmpeg.waitFor() != 0) throw new IllegalStateException("ffmpeg exit " + ffmpeg.exitValue());
            call(bridge, "dgBestelUnityBridge_BasicComplete", BASIC_COMPLETE, EXPORT_PLAN);
            call(bridge, "dgBestelUnityBridge_Blit", EXPORT_PLAN);
        } catch (Exception e) {
            throw new IllegalStateException("export scene", e);
        }
    }

    private static Object call(Object target, String name, int... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = int.class;
            values[i] = args[i];
        }
        Method method = target.getClass().getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(target, values);
    }

    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
