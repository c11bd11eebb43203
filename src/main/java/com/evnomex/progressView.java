/*
 * Draws a horizontal progress bar: a translucent white rounded track with a coloured rounded bar
 * over it, whose length is a fraction of the view's width.
 */
package com.evnomex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class progressView extends View {

    private Paint recPaint = new Paint();
    private RectF rect;
    private RectF rectSmall;
    private float width;
    private float height;
    private int colorProgress;
    /**
     * A fraction, not a percentage: onSizeChanged multiplies the width by it, so 0.4 on a 200 px
     * view fills 80 px.
     */
    private float perCentProgress;

    Context ctx;

    public progressView(Context context, float perCent, int color) {
        super(context);
        colorProgress = color;
        perCentProgress = perCent;
    }


    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
            // Both rectangles are rebuilt on every size change and inset 5 px top and bottom;
            // onDraw needs them to have been set by a size change first.
            width = w;
            height = h;
            super.onSizeChanged(w, h, oldw, oldh);


            // full track and the filled part scaled by the progress fraction
            rect = new RectF(0, 5, width, height - 5);
            rectSmall = new RectF(0, 5, width * perCentProgress, height - 5);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int alpha = 180;
        int color  = Color.argb(alpha, 255, 255, 255);
        recPaint.setColor(color);
        recPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rect, 5, 5, recPaint);

        recPaint.setColor(colorProgress);
        canvas.drawRoundRect(rectSmall, 5, 5, recPaint);
    }
}
