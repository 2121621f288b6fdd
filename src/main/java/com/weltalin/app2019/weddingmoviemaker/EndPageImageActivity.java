package com.weltalin.app2019.weddingmoviemaker;

/**
 * The end-page twin of StartPageImageActivity: backgrounds from the "End" assets, stickers and
 * text sent to it with act 3, saved as en.jpg. It shares the parent's static stickBit.
 */
public class EndPageImageActivity extends StartPageImageActivity {
    @Override
    String bgFolder() {
        return "End";
    }

    @Override
    String pageName() {
        return "en";
    }

    @Override
    int pageAct() {
        return 3;
    }

    @Override
    boolean isStart() {
        return false;
    }
}
