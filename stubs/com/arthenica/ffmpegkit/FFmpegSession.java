// Stand-in for FFmpegKit's com.arthenica.ffmpegkit.FFmpegSession (the native library is not served): one
// ffmpeg command (its arguments, without the program name) and, once run, its state, return code and output.
package com.arthenica.ffmpegkit;

public class FFmpegSession {
    private final String[] arguments;
    SessionState state = SessionState.CREATED;
    ReturnCode returnCode;
    String output = "";
    String failStackTrace;

    public FFmpegSession(String[] arguments) {
        this.arguments = arguments;
    }

    public String[] getArguments() {
        return arguments;
    }

    public SessionState getState() {
        return state;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public String getOutput() {
        return output;
    }

    public String getFailStackTrace() {
        return failStackTrace;
    }
}
