/*
 * Encodes the numbered JPEG images in the app's temp folder into a silent H.264 video at <app
 * folder>/Video/temp2.mp4, using an ffmpeg binary from the app's files directory. doInBackground
 * builds the command, starts the process, drains its log and reports success only for exit code 0.
 * onPostExecute then runs finishEncoding on the main thread, which either finishes with the share
 * screen or passes the video on to VideoEditActivity.addMusic. The app folder sits on external
 * storage under the app_name string.
 */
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

public class EditedMovieMaker extends AsyncTask<Void, Void, Boolean> {
    String secondsPerImage, appFolder, outputPath, musicPath;
    Context context;

    public EditedMovieMaker(Context context, String secondsPerImage, String musicPath) {
        this.context = context;
        this.secondsPerImage = secondsPerImage;
        this.musicPath = musicPath;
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
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // An input rate of 1/secondsPerImage makes each image last that many seconds, and -r 2
        // writes 2 frames per second by repeating frames. With "3" and 5 images, the video runs 15
        // seconds as 30 frames. Images named d1.jpg, d2.jpg and so on are read in order up to the
        // first gap. yuv420p keeps the H.264 output playable on common players.
        String[] options = {"-y", "-r", "1/" + secondsPerImage, "-i", appFolder + "/" + context.getString(R.string.temp_folder) + "/" + "d%d.jpg", "-vcodec", "libx264", "-r", "2", "-pix_fmt", "yuv420p", "-preset", "ultrafast"};

        File aDirectory = new File(appFolder + "/Video").getAbsoluteFile();
        // have the object build the directory structure, if needed.
        if (!aDirectory.exists()) {
            // mkdir creates only this last folder, so the app folder must already exist; otherwise
            // ffmpeg cannot write the output and the run reports failure.
            aDirectory.mkdir();
        }
        // Named temp2.mp4, so this run does not overwrite the temp.mp4 that FirstMovieMaker and
        // SetFrameRate write.
        outputPath = aDirectory + File.separator + "temp2.mp4";
        // Two extra slots hold the ffmpeg path at index 0 and the output path at the last index,
        // with the 13 options copied between them: 15 arguments in all. exec passes each one
        // separately, so paths need no quoting.
        String[] commands = new String[options.length + 2];
        commands[0] = getFFmpeg(context);
        commands[commands.length - 1] = outputPath;
        System.arraycopy(options, 0, commands, 1, options.length);
        Process sProcess = null;
        try {
            sProcess = Runtime.getRuntime().exec(commands);
            // ffmpeg writes its log to stderr. Reading it to its end, which comes when ffmpeg
            // exits, keeps the pipe from filling up and ffmpeg from blocking on it.
            while (sProcess.getErrorStream().read() != -1) {
            }

            // The stderr read ends when ffmpeg closes the stream; this loop then polls exitValue
            // until the process has really exited.
            while (!isProcessCompleted(sProcess)) {

            }
        } catch (IOException e) {
            Log.e("ERROR_", e.toString());
        } finally {
            destroyProcess(sProcess);
        }
        // The null check matters because isProcessCompleted counts the null process left by a
        // failing exec as completed.
        return sProcess != null && isProcessCompleted(sProcess) && sProcess.exitValue() == 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        finishEncoding(result);
    }

    protected void finishEncoding(Boolean result) {
        // A failed ffmpeg run made no video, so the screen stays as it was.
        if (!result) {
            VideoEditActivity.progress.dismiss();
            Toast.makeText(context, "Video not created", Toast.LENGTH_SHORT).show();
            return;
        }

        // musicPath must not be null; an empty string means no music. In that case the silent
        // video is final: the share screen starts, the edit activity is finished, and the source
        // images are deleted, which is safe now that ffmpeg has read them. Otherwise the context
        // must be a VideoEditActivity, and this method neither dismisses the dialog nor deletes
        // the temp folder.
        if (musicPath.equals("")) {
            VideoEditActivity.progress.dismiss();
            VideoMaker_Utils.video_url = outputPath;
            context.startActivity(new Intent(context, ShareActivity.class));
            VideoEditActivity.mActivity.finish();
            deleteRecursively(new File(appFolder + "/" + context.getString(R.string.temp_folder)));

        }else {
            ((VideoEditActivity)context).addMusic(outputPath);
        }


        super.onPostExecute(result);
    }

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
     * Children are deleted before their directory, since File.delete removes only empty
     * directories.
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
