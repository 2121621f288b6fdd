/*
 * Keeps one Matrix that maps the bitmap's own pixels onto the view. Each drag post-translates it,
 * and each handle move post-scales and post-rotates it about the bitmap's current centre, so the
 * placement is the sum of all gestures. Drawing and hit tests go through that matrix: corners()
 * maps the bitmap's corners forward for the border and handles, and onBitmap maps a touch back
 * through the inverse. Centring waits until the view has a size, and setBitmap clears both matrix
 * and centring. OperationListener tells the owner when the delete handle is hit and when a touch
 * starts an edit.
 */
package com.weltalin.app2019.weddingmoviemaker.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view the size of its container that draws one bitmap, first centred. In edit mode it draws a
 * border with a delete handle on the top-left corner and a resize/rotate handle on the
 * bottom-right one. One finger on the bitmap drags it; on the handle it scales and turns it about
 * its centre. A touch outside the bitmap is not taken, so the view under it gets it.
 */
public class MySticker extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(MySticker sticker);

        void onTop(MySticker sticker);
    }

    /**
     * mode records what the current gesture does, chosen on ACTION_DOWN and cleared on UP or
     * CANCEL.
     */
    private static final int NONE = 0, DRAG = 1, TURN = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * centred stays false until the first centring with a real view size. inEdit both shows the
     * handles and enables them.
     */
    private boolean centred, inEdit;
    private OperationListener operationListener;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint turnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The handles' drawn radius is 12 dp in pixels.
     */
    private final float handleRadius;
    private int mode = NONE;
    private float lastX, lastY;

    public MySticker(Context context) {
        super(context);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        deletePaint.setColor(Color.RED);
        turnPaint.setColor(Color.BLUE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new bitmap starts with no transform and is centred again on the next draw or touch.
        matrix.reset();
        centred = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * The bitmap's corners on the view, clockwise from the top left, as x0,y0,...,x3,y3.
     */
    private float[] corners() {
        // Because of the order, p[0], p[1] is the top-left corner used for the delete handle, and
        // p[4], p[5] is the bottom-right corner used for the turn handle.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private void centre() {
        // The view's width is 0 before layout, so centring waits until then. With a 1080x1080 view
        // and a 200x100 bitmap, the translation is (440, 490).
        if (!centred && getWidth() > 0) {
            matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
            centred = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        centre();
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] p = corners();
            for (int i = 0; i < 4; i++) {
                // j wraps from 3 back to 0, so the fourth line closes the border.
                int j = (i + 1) % 4;
                canvas.drawLine(p[2 * i], p[2 * i + 1], p[2 * j], p[2 * j + 1], borderPaint);
            }
            canvas.drawCircle(p[0], p[1], handleRadius, deletePaint);
            canvas.drawCircle(p[4], p[5], handleRadius, turnPaint);
        }
    }

    private boolean near(float x, float y, float px, float py) {
        // The touch area is 1.5 times the drawn radius: 12 dp drawn gives 18 dp to touch.
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5f;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back into the bitmap's own coordinates tests the real shape of a
        // scaled or turned bitmap, not its bounding box.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Centring here as well means a touch that comes before the first draw uses the same
        // matrix the first draw will use.
        centre();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                // The delete handle is checked first and only in edit mode. It returns true
                // without setting mode, so that gesture's moves change nothing.
                if (inEdit && near(x, y, p[0], p[1])) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                }
                if (inEdit && near(x, y, p[4], p[5])) {
                    mode = TURN;
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                } else {
                    // Returning false on the down passes this whole gesture to the views beneath.
                    return false;
                }
                if (operationListener != null) {
                    // Each touch that starts a drag or turn calls onEdit and then onTop, in that
                    // order.
                    operationListener.onEdit(this);
                    operationListener.onTop(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == TURN) {
                    // The centre is mapped again on every move, because each step changes the
                    // matrix.
                    float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(centre);
                    float before = (float) Math.hypot(lastX - centre[0], lastY - centre[1]);
                    float after = (float) Math.hypot(x - centre[0], y - centre[1]);
                    // before is 0 only when the last point sat exactly on the centre. Skipping
                    // then avoids dividing by zero.
                    if (before > 0) {
                        // The scale is the ratio of distances from the centre. A finger moving
                        // from 100 px to 150 px away scales by 1.5.
                        matrix.postScale(after / before, after / before, centre[0], centre[1]);
                    }
                    // When the finger crosses to the left of the centre, atan2 jumps and the
                    // difference becomes about ±2π. As ±360°, that is the same turn.
                    double turn = Math.atan2(y - centre[1], x - centre[0]) - Math.atan2(lastY - centre[1], lastX - centre[0]);
                    matrix.postRotate((float) Math.toDegrees(turn), centre[0], centre[1]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Every event updates the last point, so each move applies only the step since the
        // previous event.
        lastX = x;
        lastY = y;
        return true;
    }
}
