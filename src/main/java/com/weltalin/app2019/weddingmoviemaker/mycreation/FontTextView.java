/*
 * Text view whose three constructors each load Roboto-Light.ttf from assets with the bold style,
 * so XML inflation and code construction give the same face.
 */
package com.weltalin.app2019.weddingmoviemaker.mycreation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Every constructor applies the Roboto-Light asset in bold. createFromAsset
 * throws if that font file is not in assets.
 */
public class FontTextView extends TextView {
    public FontTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Passing Typeface.BOLD makes setTypeface draw a synthetic bold when the light face has no
        // bold of its own.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf"), Typeface.BOLD);
    }

    /**
     * Only delegates to TextView; drawing is unchanged.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    public FontTextView(Context context) {
        super(context);
       setTypeface(Typeface.createFromAsset(context.getAssets(),"Roboto-Light.ttf"), Typeface.BOLD);
    }

    public FontTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setTypeface(Typeface.createFromAsset(context.getAssets(),"Roboto-Light.ttf"), Typeface.BOLD);
    }
}
