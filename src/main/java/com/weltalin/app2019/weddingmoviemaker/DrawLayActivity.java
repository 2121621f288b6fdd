/*
 * Builds a screen-width square holding the photo under edit, EditActivity.selected_Bitmap, with
 * DrawView laid over it at exactly the same size, so each stroke sits over the same point of the
 * photo. Strokes go only into DrawView's own bitmap, never onto the photo. Done passes that bitmap
 * on by reference through the static field.
 */
package com.weltalin.app2019.weddingmoviemaker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The photo being edited under a transparent layer of the same screen-width square, on which the
 * finger draws lines. Done puts that layer alone into EditActivity.drawBit and returns RESULT_OK;
 * back cancels.
 */
public class DrawLayActivity extends Activity {
    DrawView drawView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The screen's width is used for both sides, making the square that is centred in its
        // parent and matched by the overlay.
        int width = getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout drawLayout = (RelativeLayout) findViewById(R.id.draw_lay);
        drawLayout.setLayoutParams(params);
        ((ImageView) findViewById(R.id.draw_photo)).setImageBitmap(EditActivity.selected_Bitmap);
        drawView = new DrawView(this);
        drawLayout.addView(drawView, new RelativeLayout.LayoutParams(width, width));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // layer is the view's own object, not a copy. It exists only after onSizeChanged
                // has run once.
                EditActivity.drawBit = drawView.layer;
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Each finger stroke is drawn into layer as it moves.
     */
    static class DrawView extends View {
        /**
         * layer has the view's size and starts fully transparent in ARGB_8888, so the photo
         * underneath shows everywhere no stroke has been drawn.
         */
        Bitmap layer;
        private Canvas layerCanvas;
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DrawView(Context context) {
            super(context);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // A size change creates a new, empty layer, so strokes drawn before it are not carried
            // over.
            layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layer);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(layer, 0, 0, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Each new touch starts a fresh path, so separate strokes are not joined by a
                // line.
                path.reset();
                path.moveTo(event.getX(), event.getY());
            } else {
                // Every event that is not a down, UP and CANCEL included, extends the path to that
                // point.
                path.lineTo(event.getX(), event.getY());
                // The whole path so far is drawn again on each event, over what is already on the
                // layer. With an opaque colour, the visible result is the same line.
                layerCanvas.drawPath(path, paint);
            }
            invalidate();
            // Returning true on the down is what makes the view receive the moves that follow.
            return true;
        }
    }
}
