/*
 * Draws one node for PZProgress as three concentric circles: an outer ring, an inner ring and a
 * filled center, all centered at radius + padding. The host sizes the view to twice the radius
 * plus 2dp, which puts that center in the middle.
 */
package com.dorrevik.widget.signprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 进度条上的节点圆点
 */
final class ProgressDot extends View {

    private Paint paint = new Paint();//画笔
    private int radius;//半径
    private int strokeWidth;
    private int padding;

    public ProgressDot(Context context, int radius) {
        super(context);
        paint.setAntiAlias(true);

        this.radius = radius;
        strokeWidth = DimenUtil.dpToPx(2);
        padding = DimenUtil.dpToPx(1);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画最外层的线
        paint.setColor(Color.parseColor("#FEA600"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // The 2dp stroke reaches 1dp past the radius, which the 1dp padding absorbs at the view
        // edge.
        canvas.drawCircle(radius + padding, radius + padding, radius, paint);

        // 画中间的圈
        paint.setColor(Color.parseColor("#FFEFAC"));
        canvas.drawCircle(radius + padding, radius + padding, radius - strokeWidth, paint);

        // 画中间的点
        paint.setColor(Color.parseColor("#FEA600"));
        paint.setStyle(Paint.Style.FILL);
        // With radius 16px, stroke 4px and padding 2px, the center dot has radius 16 - 8 + 2 = 10.
        canvas.drawCircle(radius + padding, radius + padding, radius - strokeWidth * 2 + padding, paint);
    }
}
