/*
 * Holds one folder name and the image paths grouped under it. The setter replaces the path list as
 * a whole.
 */
package com.weltalin.app2019.weddingmoviemaker.gallery;

import java.util.ArrayList;

public class Model_images {

    String folder;
    ArrayList<String> imagePaths;

    public String getStr_folder() {
        return folder;
    }

    public void setStr_folder(String folder) {
        this.folder = folder;
    }

    public ArrayList<String> getAl_imagepath() {
        return imagePaths;
    }

    public void setAl_imagepath(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
    }
}
