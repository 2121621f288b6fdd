/*
 * Turns the numbered JPEG images in the app's temp folder into the first silent video, <app
 * folder>/Video/temp.mp4, by running an ffmpeg binary from the app's files directory in the
 * background. It then opens VideoEditActivity. ArrangeImageActivity's shared progress dialog is
 * shown in onPreExecute and dismissed in finishEncoding on both outcomes. The result path reaches
 * the next screen through the static VideoMaker_Utils.video_url, not through the intent. The
 * images are kept, because SetFrameRate and EditedMovieMaker read the same files again.
 */
package com.weltalin.app2019.weddingmoviemaker.async;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.weltalin.app2019.weddingmoviemaker.ArrangeImageActivity;
import com.weltalin.app2019.weddingmoviemaker.R;
import com.weltalin.app2019.weddingmoviemaker.VideoEditActivity;
import com.weltalin.app2019.weddingmoviemaker.VideoMaker_Utils;

import java.io.File;
import java.io.IOException;

public class FirstMovieMaker extends AsyncTask<Void, Void, Boolean> {
    String secondsPerImage, appFolder, outputPath;
    Context context;

    public FirstMovieMaker(Context context, String secondsPerImage) {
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
        ArrangeImageActivity.progress.show();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // -y replaces a temp.mp4 left by an earlier run without prompting. Each image lasts
        // secondsPerImage seconds at 2 output frames per second, so "2" with 4 images gives 8
        // seconds as 16 frames.
        String[] options = {"-y", "-r", "1/" + secondsPerImage, "-i", appFolder + "/" + context.getString(R.string.temp_folder) + "/" + "d%d.jpg", "-vcodec", "libx264", "-r", "2", "-pix_fmt", "yuv420p", "-preset", "ultrafast"};

        File aDirectory = new File(appFolder + "/Video").getAbsoluteFile();
        // have the object build the directory structure, if needed.
        if (!aDirectory.exists()) {
            // Only the Video folder is created here, so the app folder must already exist for
            // ffmpeg to write its output.
            aDirectory.mkdir();
        }
        outputPath = aDirectory + File.separator + "temp.mp4";
        String[] commands = new String[options.length + 2];
        commands[0] = getFFmpeg(context);
        commands[commands.length - 1] = outputPath;
        // The array holds the binary path, the 13 options and then the output path, 15 entries in
        // all.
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
        // Success needs a started process that exited with 0; a failed exec leaves null, which
        // isProcessCompleted alone would count as done.
        return sProcess != null && isProcessCompleted(sProcess) && sProcess.exitValue() == 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        finishEncoding(result);
    }

    protected void finishEncoding(Boolean result) {

        // The dialog is dismissed before the branch so it closes on failure too.
        ArrangeImageActivity.progress.dismiss();
        // A failed ffmpeg run made no video, so the screen stays as it was.
        if (!result) {
            Toast.makeText(context, "Video not created", Toast.LENGTH_SHORT).show();
            return;
        }
        VideoMaker_Utils.video_url = outputPath;

        // The calling screen is not finished here, so it stays below VideoEditActivity.
        context.startActivity(new Intent(context, VideoEditActivity.class));
        super.onPostExecute(result);
    }

    /**
     * ffmpeg is looked up at <filesDir>/ffmpeg; a missing or non-executable file makes exec throw
     * IOException, which is logged as a failed run.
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
