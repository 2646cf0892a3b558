/*
 * Stand-in for the clip-image view (com.cm.view.ClipImageLayout): shows an image behind a square
 * clip frame centred in the view, the image scaled so that it covers the frame; clip() returns the
 * part of the image inside the frame, at the frame's size.
 */
package com.cm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout {
    private final ImageView imageView;
    private final Paint framePaint = new Paint();
    /** Space between the frame and the view's shorter sides. */
    private final int padding;
    private Bitmap bitmap;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = (int) (20 * getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        place();
    }

    /** The part of the image inside the clip frame, or null before an image is set. */
    public Bitmap clip() {
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix m = new Matrix();
        m.setScale(scale(), scale());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side, m, true);
    }

    /** Side of the clip frame; 0 before the view is laid out. */
    private int frameSide() {
        return Math.max(0, Math.min(getWidth(), getHeight()) - 2 * padding);
    }

    /** Image scale at which its shorter side fills the frame; 1 before layout. */
    private float scale() {
        int side = frameSide();
        return side == 0 ? 1f : side / (float) Math.min(bitmap.getWidth(), bitmap.getHeight());
    }

    /** Centres the scaled image on the frame. */
    private void place() {
        if (bitmap == null) {
            return;
        }
        float s = scale();
        Matrix m = new Matrix();
        m.setScale(s, s);
        m.postTranslate((getWidth() - bitmap.getWidth() * s) / 2, (getHeight() - bitmap.getHeight() * s) / 2);
        imageView.setImageMatrix(m);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int side = frameSide();
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, framePaint);
    }
}
