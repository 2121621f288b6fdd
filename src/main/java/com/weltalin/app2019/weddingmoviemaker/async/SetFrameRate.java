/*
 * Re-encodes the numbered JPEG images in the app's temp folder with a new seconds-per-image value
 * and hands the video back to the open VideoEditActivity. It runs the same ffmpeg command as
 * FirstMovieMaker and overwrites the same <app folder>/Video/temp.mp4. VideoEditActivity's shared
 * progress dialog is shown before the run and dismissed after it. On success the path is stored in
 * VideoMaker_Utils.video_url and passed to setVideo, so the context must be a VideoEditActivity.
 * The images stay in place for later runs.
 */
package com.weltalin.app2019.weddingmoviemaker.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.weltalin.app2019.weddingmoviemaker.R;
import com.weltalin.app2019.weddingmoviemaker.VideoEditActivity;
import com.weltalin.app2019.weddingmoviemaker.VideoMaker_Utils;

import java.io.File;
import java.io.IOException;

public class SetFrameRate extends AsyncTask<Void, Void, Boolean> {
    String secondsPerImage, appFolder, outputPath;
    Context context;

    public SetFrameRate(Context context, String secondsPerImage) {
        this.context = context;
        this.secondsPerImage = secondsPerImage;
        appFolder = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name);

    }

    public static void destroyProcess(Process sProcess) {
        if (sProcess != null) {
            sProcess.destroy();
        }
    }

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
        // Only secondsPerImage changes between runs: with 6 images, "1" gives a 6-second video and
        // "4" gives 24 seconds, both at 2 output frames per second.
        String[] options = {"-y", "-r", "1/" + secondsPerImage, "-i", appFolder + "/" + context.getString(R.string.temp_folder) + "/" + "d%d.jpg", "-vcodec", "libx264", "-r", "2", "-pix_fmt", "yuv420p", "-preset", "ultrafast"};

        File aDirectory = new File(appFolder + "/Video").getAbsoluteFile();
        // have the object build the directory structure, if needed.
        if (!aDirectory.exists()) {
            // mkdir makes only this last level, so the app folder must already exist or the encode
            // fails.
            aDirectory.mkdir();
        }
        // Same file as FirstMovieMaker's output; -y lets ffmpeg replace it without waiting for an
        // answer on stdin, which nothing here writes to.
        outputPath = aDirectory + File.separator + "temp.mp4";
        String[] commands = new String[options.length + 2];
        commands[0] = getFFmpeg(context);
        commands[commands.length - 1] = outputPath;
        // The binary path sits at index 0 and the output path at index 14, with the 13 options
        // copied into indexes 1 to 13.
        System.arraycopy(options, 0, commands, 1, options.length);
        Process sProcess = null;
        try {
            sProcess = Runtime.getRuntime().exec(commands);
            // ffmpeg writes its log to stderr. Reading it to its end, which comes when ffmpeg
            // exits, keeps the pipe from filling up and ffmpeg from blocking on it.
            while (sProcess.getErrorStream().read() != -1) {
            }

            // The stderr read ends when ffmpeg closes the stream; this loop then polls until
            // exitValue no longer throws.
            while (!isProcessCompleted(sProcess)) {

            }
        } catch (IOException e) {
            Log.e("ERROR_", e.toString());
        } finally {
            destroyProcess(sProcess);
        }
        // The null check matters because a failed exec leaves null, which isProcessCompleted
        // reports as completed.
        return sProcess != null && isProcessCompleted(sProcess) && sProcess.exitValue() == 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        finishEncoding(result);
    }

    protected void finishEncoding(Boolean result) {

        // The dialog is dismissed first, so both outcomes close the dialog shown in onPreExecute.
        VideoEditActivity.progress.dismiss();
        // A failed ffmpeg run made no video, so the screen stays as it was.
        if (!result) {
            Toast.makeText(context, "Video not created", Toast.LENGTH_SHORT).show();
            return;
        }
        // The static field and setVideo end up holding the same new path.
        VideoMaker_Utils.video_url = outputPath;
        ((VideoEditActivity)context).setVideo(VideoMaker_Utils.video_url);

        super.onPostExecute(result);
    }

    /**
     * ffmpeg is looked up at <filesDir>/ffmpeg; if exec cannot run it, the IOException is logged
     * and the run reports failure.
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

}
