/*
 * Public static fields holding a URI, a list of photo strings, and music and video URL strings.
 */
package com.weltalin.app2019.weddingmoviemaker;

import android.net.Uri;

import java.util.ArrayList;

public class VideoMaker_Utils {
    public static Uri uri;
    public static ArrayList<String> photos = new ArrayList<>();
    public static String music_url;
    public static String video_url;
}
