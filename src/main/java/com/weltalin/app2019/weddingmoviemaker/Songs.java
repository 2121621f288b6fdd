package com.weltalin.app2019.weddingmoviemaker;

/**
 * One .mp3 file found on storage: its file name as the title, and its absolute path.
 */
public class Songs {
    String title;
    String path;

    public Songs(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
