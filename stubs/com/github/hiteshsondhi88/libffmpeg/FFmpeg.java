// Stand-in for FFmpegAndroid (its served binaries are built for Android devices and cannot run
// here). loadBinary links this machine's ffmpeg at getFilesDir()/ffmpeg, where the app's movie
// makers run it, and reports onFailure when the machine has none.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FFmpeg {
    private final Context context;

    private FFmpeg(Context context) {
        this.context = context;
    }

    public static FFmpeg getInstance(Context context) {
        return new FFmpeg(context.getApplicationContext());
    }

    public void loadBinary(LoadBinaryResponseHandler handler) {
        handler.onStart();
        File target = new File(context.getFilesDir(), "ffmpeg");
        File found = null;
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            File candidate = new File(dir, "ffmpeg");
            if (candidate.canExecute()) {
                found = candidate;
                break;
            }
        }
        try {
            if (found == null) {
                throw new IOException("no ffmpeg on this machine");
            }
            target.delete();
            Files.createSymbolicLink(target.toPath(), found.toPath());
            handler.onSuccess();
        } catch (IOException e) {
            handler.onFailure();
        }
        handler.onFinish();
    }
}
