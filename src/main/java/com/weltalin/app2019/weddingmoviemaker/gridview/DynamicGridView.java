/*
 * Drag state lives in three fields: dragPosition, the adapter index being carried
 * (INVALID_POSITION when idle), dragImage, a snapshot of that cell, and dragX/dragY, where the
 * snapshot is drawn. The long-press listener fills them, onTouchEvent moves the snapshot and on
 * release calls reorderItems, and dispatchDraw paints the snapshot above the cells. The adapter
 * must be a BaseDynamicGridAdapter, because the drop casts to it.
 */
package com.weltalin.app2019.weddingmoviemaker.gridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid whose cells are rearranged by hand: a long press picks a cell up, it follows the finger,
 * and dropping it on another cell moves it there in the BaseDynamicGridAdapter.
 */
public class DynamicGridView extends GridView {
    private int dragPosition = INVALID_POSITION;
    private Bitmap dragImage;
    private float dragX, dragY;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                // The snapshot is a bitmap the size of the cell, painted by the cell's own draw,
                // so it looks exactly like the cell.
                dragImage = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(dragImage));
                // Starting at the cell's own place shows the lifted copy right over the cell until
                // the finger moves.
                dragX = view.getLeft();
                dragY = view.getTop();
                invalidate();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            // With no drag under way, the grid behaves normally, scrolling and long-press
            // detection included.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the snapshot's size is subtracted so the copy stays centred under the
                // finger.
                dragX = event.getX() - dragImage.getWidth() / 2f;
                dragY = event.getY() - dragImage.getHeight() / 2f;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // pointToPosition finds the cell under the finger. A drop on no cell gives
                // INVALID_POSITION and leaves the order unchanged.
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                if (target != INVALID_POSITION) {
                    ((BaseDynamicGridAdapter) getAdapter()).reorderItems(dragPosition, target);
                }
                // falls through: the drop ends the drag
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                dragImage = null;
                invalidate();
                break;
        }
        // Every event is taken during a drag, so the grid does not scroll while a cell is carried.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragImage != null) {
            // Drawing after super.dispatchDraw puts the snapshot on top of all cells.
            canvas.drawBitmap(dragImage, dragX, dragY, null);
        }
    }
}
