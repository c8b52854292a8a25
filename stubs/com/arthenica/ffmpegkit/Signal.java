// Stand-in for FFmpegKit's com.arthenica.ffmpegkit.Signal (the native library is not served). The signals
// the native side can be told to ignore; Debian's ffmpeg runs as its own process here, so none needs handling.
package com.arthenica.ffmpegkit;

public enum Signal {
    SIGINT, SIGQUIT, SIGPIPE, SIGTERM, SIGXCPU
}
