// Stand-in for FFmpegKit's com.arthenica.ffmpegkit.SessionState (the native library is not served).
package com.arthenica.ffmpegkit;

public enum SessionState {
    CREATED, RUNNING, FAILED, COMPLETED
}
