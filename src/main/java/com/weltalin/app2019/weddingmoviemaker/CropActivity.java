/*
 * Lets the user choose a region of a photo and hands it back to the editing screen. CropView keeps
 * two rectangles in view coordinates: image, where the whole photo is drawn fitted and centred,
 * and crop, which touches move or resize but never let leave image. On Done, getCroppedBitmap maps
 * crop back to the photo's own pixels, and the result goes through the editing screen's
 * bitmapResize and setIMAGE before this screen finishes. EditActivity.mActivity must be a live
 * EditActivity when Done is tapped, because it is cast to one.
 */
package com.weltalin.app2019.weddingmoviemaker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Shows the photo at VideoMaker_Utils.uri with a crop rectangle that one finger moves (inside it)
 * or resizes (at a corner). Done crops to it, fits the result with EditActivity.bitmapResize and
 * hands it to EditActivity.setIMAGE, then returns RESULT_OK. Back returns RESULT_CANCELED.
 */
public class CropActivity extends Activity {
    CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The photo is decoded at full size and kept in CropView, so the cut is taken from
        // full-resolution pixels rather than from the scaled drawing.
        cropView = new CropView(this, BitmapFactory.decodeFile(VideoMaker_Utils.uri.getPath()));
        ((FrameLayout) findViewById(R.id.crop_frame)).addView(cropView);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static mActivity is cast here. If it is not an EditActivity, the cast throws
                // ClassCastException.
                EditActivity editActivity = (EditActivity) EditActivity.mActivity;
                editActivity.setIMAGE(editActivity.bitmapResize(cropView.getCroppedBitmap()));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * The photo fitted in the view, and the crop rectangle in view coordinates, kept inside it.
     */
    static class CropView extends View {
        /**
         * MOVE lies outside the corner indices 0 to 3, so mode can hold either a corner or a
         * whole-rectangle move, with -1 meaning neither.
         */
        private static final int MOVE = 4;
        final Bitmap bitmap;
        final RectF image = new RectF();
        final RectF crop = new RectF();
        private final Paint paint = new Paint();
        /**
         * handle is the touch reach around a corner, 24 dp in pixels. minSize, twice that, is the
         * smallest width or height crop may shrink to.
         */
        private final float handle, minSize;
        private int mode = -1;
        private float lastX, lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            handle = 24 * getResources().getDisplayMetrics().density;
            minSize = 2 * handle;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.WHITE);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The uniform fit keeps the photo's proportions. For a 1080x1600 view and a 4000x3000
            // photo, scale = min(0.27, 0.533) = 0.27, so the photo is drawn 1080x810 with left 0
            // and top (1600 - 810) / 2 = 395.
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float left = (w - bitmap.getWidth() * scale) / 2, top = (h - bitmap.getHeight() * scale) / 2;
            image.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
            // Any size change resets crop to the whole photo, dropping the earlier selection.
            crop.set(image);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, image, null);
            canvas.drawRect(crop, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Corners 0 to 3 are top-left, top-right, bottom-right and bottom-left.
                float[] cornerX = {crop.left, crop.right, crop.right, crop.left};
                float[] cornerY = {crop.top, crop.top, crop.bottom, crop.bottom};
                // A touch inside crop starts a move, but the corner loop runs afterwards and
                // overrides it. A touch within handle of a corner therefore resizes, even slightly
                // outside the rectangle.
                mode = crop.contains(x, y) ? MOVE : -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - cornerX[i]) <= handle && Math.abs(y - cornerY[i]) <= handle) {
                        mode = i;
                    }
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                if (mode == MOVE) {
                    // The step is clamped so crop cannot leave image. With image.left 0, crop.left
                    // 10 and a finger step of -30, dx = max(-10, -30) = -10, so crop stops at the
                    // edge.
                    float dx = Math.max(image.left - crop.left, Math.min(image.right - crop.right, x - lastX));
                    float dy = Math.max(image.top - crop.top, Math.min(image.bottom - crop.bottom, y - lastY));
                    crop.offset(dx, dy);
                } else if (mode >= 0) {
                    // Corners 0 and 3 move the left edge and 1 and 2 the right. Corners 0 and 1
                    // move the top and 2 and 3 the bottom. Each edge is kept inside image and at
                    // least minSize from the opposite edge.
                    if (mode == 0 || mode == 3) {
                        crop.left = Math.max(image.left, Math.min(x, crop.right - minSize));
                    } else {
                        crop.right = Math.min(image.right, Math.max(x, crop.left + minSize));
                    }
                    if (mode < 2) {
                        crop.top = Math.max(image.top, Math.min(y, crop.bottom - minSize));
                    } else {
                        crop.bottom = Math.min(image.bottom, Math.max(y, crop.top + minSize));
                    }
                }
                invalidate();
            }
            // The last point is also recorded on ACTION_DOWN, so the first move's step is measured
            // from where the finger landed.
            lastX = x;
            lastY = y;
            // Returning false on a down that hits neither crop nor a corner means this view
            // receives no further events of that gesture.
            return mode >= 0;
        }

        /**
         * The part of the photo under the crop rectangle, in the photo's own pixels.
         */
        Bitmap getCroppedBitmap() {
            // One factor serves both axes because the photo was fitted with a single scale. With
            // the 4000-pixel-wide photo drawn 1080 wide, it is about 3.7.
            float scale = bitmap.getWidth() / image.width();
            int left = Math.round((crop.left - image.left) * scale);
            int top = Math.round((crop.top - image.top) * scale);
            // Rounding the offset and the size separately can run one pixel past the photo's edge.
            // The min keeps the cut inside, which createBitmap requires.
            int width = Math.min(bitmap.getWidth() - left, Math.round(crop.width() * scale));
            int height = Math.min(bitmap.getHeight() - top, Math.round(crop.height() * scale));
            return Bitmap.createBitmap(bitmap, left, top, width, height);
        }
    }
}
