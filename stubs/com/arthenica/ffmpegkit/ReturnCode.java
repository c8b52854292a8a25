// Stand-in for FFmpegKit's com.arthenica.ffmpegkit.ReturnCode (the native library is not served): the exit
// code of one ffmpeg run.
package com.arthenica.ffmpegkit;

/**
 * Unlike FFmpegKit's ReturnCode, there are no isSuccess or isCancel helpers; only the raw exit
 * value is kept.
 */
public class ReturnCode {
    private final int value;

    public ReturnCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
