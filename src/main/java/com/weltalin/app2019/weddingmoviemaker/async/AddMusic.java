package com.weltalin.app2019.weddingmoviemaker.async;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.weltalin.app2019.weddingmoviemaker.R;
import com.weltalin.app2019.weddingmoviemaker.VideoEditActivity;
import com.weltalin.app2019.weddingmoviemaker.VideoMaker_Utils;
import com.weltalin.app2019.weddingmoviemaker.mycreation.ShareActivity;

import java.io.File;
import java.io.IOException;

/**
 * Muxes a video with a music track via ffmpeg, then opens ShareActivity, finishes
 * VideoEditActivity and removes the temp folder.
 */
public class AddMusic extends AsyncTask<Void, Void, Boolean> {
    String videoPath, musicPath, outputPath, appFolder, title, subtitle, duration;
    String startTime;
    Context context;


    public AddMusic(Context context, String title, String subtitle, String videoPath, String startTime, String musicPath, String duration, String outputPath) {
        this.context = context;
        this.title = title;
        this.subtitle = subtitle;
        this.videoPath = videoPath;
        this.startTime = startTime;
        this.musicPath = musicPath;
        this.duration = duration;
        this.outputPath = outputPath;
        // The temp folder deleted after mixing lives under this folder.
        appFolder = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name);

    }

    public static void destroyProcess(Process sProcess) {
        if (sProcess != null) {
            sProcess.destroy();
        }
    }

    /**
     * exitValue throws IllegalThreadStateException while the process still runs. A null process
     * counts as finished so the wait ends when exec failed.
     */
    public static boolean isProcessCompleted(Process sProcess) {
        if (sProcess == null) {
            return true;
        }
        try {
            sProcess.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }

    }

    @Override
    protected void onPreExecute() {
        VideoEditActivity.progress.show();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Process sProcess = null;
        try {
            // -ss sits before the second -i, so it seeks the music, not the video. Video is copied
            // without re-encoding, audio becomes AAC, and -t cuts the output to duration seconds.
            // -y overwrites the file of an earlier creation instead of waiting for an answer.
            String[] commands = {getFFmpeg(context), "-y", "-i", videoPath, "-ss", startTime, "-i", musicPath, "-c:v", "copy", "-c:a", "aac",
                    "-strict", "experimental", "-t", duration,outputPath};
            // Passing an array skips shell splitting, so paths with spaces stay one argument.
            sProcess = Runtime.getRuntime().exec(commands);
            // ffmpeg writes its log to stderr. Reading it to its end, which comes when ffmpeg
            // exits, keeps the pipe from filling up and ffmpeg from blocking on it.
            while (sProcess.getErrorStream().read() != -1) {
            }

            while (!isProcessCompleted(sProcess)) {

            }
        } catch (IOException e) {
            Log.e("ERROR_", e.toString());
        } finally {
            destroyProcess(sProcess);
        }


        // True only when ffmpeg ran and exited without an error.
        return sProcess != null && isProcessCompleted(sProcess) && sProcess.exitValue() == 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        finishMixing(result);
    }

    protected void finishMixing(Boolean result) {
        // A failed ffmpeg run added no music, so the screen stays as it was.
        if (!result) {
            VideoEditActivity.progress.dismiss();
            Toast.makeText(context, "Music not added", Toast.LENGTH_SHORT).show();
            return;
        }

        VideoMaker_Utils.video_url = outputPath;
        context.startActivity(new Intent(context, ShareActivity.class));
        VideoEditActivity.mActivity.finish();
        deleteRecursively(new File(appFolder + "/" + context.getString(R.string.temp_folder)));
        VideoEditActivity.progress.dismiss();
        super.onPostExecute(result);
    }

    /**
     * The binary is expected at <filesDir>/ffmpeg. If it is absent or not executable, exec throws
     * IOException, which is logged, and the mixing counts as failed.
     */
    public String getFFmpeg(Context context) {
        String exeFile = "ffmpeg";
        File fileBinary = getFilesDirectory(context);
        StringBuilder ffmpegBin = new StringBuilder();
        ffmpegBin.append(fileBinary.getAbsolutePath()).append(File.separator).append(exeFile);
        return ffmpegBin.toString();
    }

    public File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    /**
     * Children go first because File.delete fails on a non-empty directory.
     */
    void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files)
                deleteRecursively(child);
        }
        file.delete();
    }

}
