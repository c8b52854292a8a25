// Stand-in for FFmpegKit's com.arthenica.ffmpegkit.FFmpegKitConfig (the native library is not served). A
// session's command is handed to Debian's `ffmpeg` program, run synchronously; its exit code becomes the
// session's return code and its console output the session's output.
package com.arthenica.ffmpegkit;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegKitConfig {
    private FFmpegKitConfig() {
    }

    /** The native library handles signals itself; a separate ffmpeg process needs nothing. */
    public static void ignoreSignal(Signal signal) {
    }

    public static void ffmpegExecute(FFmpegSession session) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        // the library never reads the console; without this ffmpeg would wait on stdin
        command.add("-nostdin");
        command.addAll(Arrays.asList(session.getArguments()));
        session.state = SessionState.RUNNING;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
            }
            session.output = out.toString("UTF-8");
            session.returnCode = new ReturnCode(process.waitFor());
            session.state = SessionState.COMPLETED;
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            session.failStackTrace = trace.toString();
            session.state = SessionState.FAILED;
        }
    }
}
