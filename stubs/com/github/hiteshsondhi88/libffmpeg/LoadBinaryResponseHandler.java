// Stand-in for FFmpegAndroid's handler (its served binaries are built for Android devices and
// cannot run here): the callbacks of FFmpeg.loadBinary, empty until the caller overrides them.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
