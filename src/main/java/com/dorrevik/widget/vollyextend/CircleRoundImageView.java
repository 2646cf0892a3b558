/*
 * Draws its image clipped to a circle or a rounded rectangle with an optional border. It falls
 * back to NetworkImageView's own drawing when the type is TYPE_NONE or no bitmap can be taken from
 * the drawable. The constructor reads type, border color, border width and corner radius from XML.
 * onDraw turns the drawable, or the fill color when one is set, into a bitmap and wraps it in a
 * BitmapShader scaled to the area inside the border. It then strokes the border and paints the
 * shape with that shader. The private setters change these fields within range checks and request
 * a redraw.
 */
package com.dorrevik.widget.vollyextend;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.util.R;
import com.dorrevik.util.StyleableUtil;

import java.util.HashMap;

/**
 * Circular or rounded corner ImageView
 */
public class CircleRoundImageView extends NetworkImageView{
	
	
	/**
     * 无效的
     */
    public static final int TYPE_NONE = 0;
    /**
     * 圆形的
     */
    public static final int TYPE_CIRCLE = 1;
    /**
     * 圆角矩形的
     */
    public static final int TYPE_ROUND_RECT = 2;
    
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF borderRect = new RectF();
    private RectF imageRect = new RectF();
    
    /**
     * The bitmap the current shader was built from. onDraw rebuilds the shader when there is none
     * yet or the new bitmap is not equal to this one.
     */
    private Bitmap cachedBitmap;
    private BitmapShader bitmapShader;
    private Matrix shaderMatrix = new Matrix();

    private static final int DEFAULT_TYPE = TYPE_CIRCLE;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    private static final int DEFAULT_BORDER_COLOR = Color.TRANSPARENT;
    private static final int DEFAULT_RADIUS = 0;

    private int type;
    private int borderWidth;
    private int borderColor;
    
    /**
     * When true, onDraw paints fillColor instead of the drawable's own content.
     */
    private boolean useFillColor = false;
    private int fillColor = Color.TRANSPARENT;
    private int rectRoundRadius;
	 
    public CircleRoundImageView(Context context, AttributeSet attrs){
		super(context, attrs);
		// Each value is read by the index that getIndexMap returns for its name, not by its
		// position in attrIds.
		int[] attrIds = new int[] { R.attr.borderColor,R.attr.borderWidth,R.attr.rectRoundRadius,R.attr.type };
    	final HashMap<String, Integer> indexMap = StyleableUtil.getIndexMap(attrIds,new String[]{"borderColor","borderWidth","rectRoundRadius","type"});
        TypedArray typedArray = context.obtainStyledAttributes(attrs, attrIds);

        type = typedArray.getInt(indexMap.get("type"), DEFAULT_TYPE);
        borderColor = typedArray.getColor(indexMap.get("borderColor"), DEFAULT_BORDER_COLOR);
        // dipToPx() yields 0 here, so border width and corner radius default to 0px.
        borderWidth = typedArray.getDimensionPixelSize(indexMap.get("borderWidth"), dipToPx());
        rectRoundRadius = typedArray.getDimensionPixelSize(indexMap.get("rectRoundRadius"), dipToPx());

        typedArray.recycle();
	}
	
	    @Override
	    protected void onDraw(Canvas canvas) {
	        Bitmap bitmap = null;
	        Drawable drawable = getDrawable();
	        // A solid color, from fillColor or a ColorDrawable, is rendered into a new ARGB_8888
	        // bitmap the size of the drawable's bounds. This lets it go through the same shader
	        // path as a real bitmap.
	        if (useFillColor || drawable instanceof ColorDrawable) {

	            Rect bounds = drawable.getBounds();
	            int w = bounds.right - bounds.left;
	            int h = bounds.bottom - bounds.top;

	            int c = useFillColor ? fillColor : ((ColorDrawable) drawable).getColor();

	            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

	            Canvas bitmapCanvas = new Canvas(bitmap);
	            bitmapCanvas.drawARGB(Color.alpha(c), Color.red(c), Color.green(c), Color.blue(c));
	        } else if (drawable instanceof BitmapDrawable) {
	            bitmap = ((BitmapDrawable) drawable).getBitmap();
	        }

	        // Other drawable types give no bitmap and are drawn unclipped by the superclass.
	        if (bitmap == null || type == TYPE_NONE) {
	            super.onDraw(canvas);
	            return;
	        }
	        
	        int width = getWidth();
	        int height = getHeight();
	        // A circle uses the view's shorter side for both axes, while a rounded rect uses the
	        // full width and height.
	        int size = Math.min(width, height);
	        
	        float imageW = TYPE_CIRCLE == type ? size : width;
	        float imageH = TYPE_CIRCLE == type ? size : height;

	        float halfBorderWidth = borderWidth / 2.0f;

	        if (bitmapShader == null || !bitmap.equals(cachedBitmap)) {
	            cachedBitmap = bitmap;
	            bitmapShader = new BitmapShader(cachedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
	        }
	        
	        if (bitmapShader != null) {
	            // The bitmap is stretched per axis to fill the area inside the border. A 100px
	            // view with a 4px border and a 200x200 bitmap gives (100 - 8) / 200 = 0.46 on each
	            // axis, so the aspect ratio is not kept when the sides differ.
	            float scaleX = (imageW - 2 * borderWidth) / bitmap.getWidth();
	            float scaleY = (imageH - 2 * borderWidth) / bitmap.getHeight();
	            
	            shaderMatrix.setScale(scaleX, scaleY);
	            bitmapShader.setLocalMatrix(shaderMatrix);
	        }

	        bitmapPaint.setShader(bitmapShader);

	        borderPaint.setStyle(Paint.Style.STROKE);
	        borderPaint.setStrokeWidth(borderWidth);
	        // A zero border still draws, but in transparent.
	        borderPaint.setColor(borderWidth > 0 ? borderColor : Color.TRANSPARENT);

	        if (TYPE_CIRCLE == type) {
	            float radius = size / 2.0f;
	            // The stroke is centered on its path, so shrinking the radius by half the border
	            // puts the stroke's outer edge on the view edge. Size 100 and border 4 give radius
	            // 48, with the stroke spanning 46 to 50.
	            canvas.drawCircle(radius, radius, radius - halfBorderWidth, borderPaint);
	            // After shifting by the border, a circle of radius 50 - 4 = 46 at (46, 46) lands
	            // centered at (50, 50) in view space, just inside the stroke.
	            canvas.translate(borderWidth, borderWidth);
	            canvas.drawCircle(radius - borderWidth, radius - borderWidth, radius - borderWidth, bitmapPaint);
	        } else if (TYPE_ROUND_RECT == type) {
	           
	            borderRect.set(halfBorderWidth, halfBorderWidth, imageW - halfBorderWidth, imageH
	                    - halfBorderWidth);
	            imageRect.set(0, 0, imageW - 2 * borderWidth, imageH - 2 * borderWidth);

	            // Corner radii shrink with the inset and clamp at 0. Radius 10 with border 4 gives
	            // 8 for the border path and 6 for the image.
	            float borderRectRx = rectRoundRadius - halfBorderWidth > 0 ? rectRoundRadius - halfBorderWidth : 0;
	            float borderRectRy = borderRectRx;

	            float imageRectRx = rectRoundRadius - borderWidth > 0 ? rectRoundRadius - borderWidth : 0;
	            float imageRectRy = imageRectRx;

	            canvas.drawRoundRect(borderRect, borderRectRx, borderRectRy, borderPaint);

	            canvas.translate(borderWidth, borderWidth);
	            canvas.drawRoundRect(imageRect, imageRectRx, imageRectRy, bitmapPaint);
	        }
	    }

	   
		private int dipToPx() {
	        float density = this.getResources().getDisplayMetrics().density;
	        // 0 * density + 0.5 truncates to 0 for any density.
	        return (int) (0f * density + 0.5f);
	    }
		
		/**
		 * Performs the same conversion as the start of onDraw and returns null for drawables that
		 * are neither colors nor bitmaps. With useFillColor set, the drawable must still be
		 * non-null, since its bounds size the bitmap.
		 */
		private Bitmap getDrawableBitmap(Drawable drawable) {
	        Bitmap bitmap = null;

	        if (useFillColor || drawable instanceof ColorDrawable) {

	            Rect bounds = drawable.getBounds();
	            int w = bounds.right - bounds.left;
	            int h = bounds.bottom - bounds.top;

	            int c = useFillColor ? fillColor : ((ColorDrawable) drawable).getColor();

	            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

	            Canvas bitmapCanvas = new Canvas(bitmap);
	            bitmapCanvas.drawARGB(Color.alpha(c), Color.red(c), Color.green(c), Color.blue(c));
	        } else if (drawable instanceof BitmapDrawable) {
	            bitmap = ((BitmapDrawable) drawable).getBitmap();
	        }
	        return bitmap;
	    }
	  
		 private int getType() {
		        return type;
		    }

		    private void setType(int type) {
		        // Only TYPE_CIRCLE or TYPE_ROUND_RECT are accepted, so TYPE_NONE can come only
		        // from the XML attribute.
		        if (type != this.type && (TYPE_CIRCLE == type || TYPE_ROUND_RECT == type)) {
		            this.type = type;
		            invalidate();
		        }
		    }

		    /**
		     * 设置形状类型（圆形或圆角矩形）
		     * 
		     * @param type
		     *            {@link #TYPE_CIRCLE} or {@link #TYPE_ROUND_RECT}
		     */
		    private void setShapeType(int type) {
		        if (type != this.type && (TYPE_CIRCLE == type || TYPE_ROUND_RECT == type)) {
		            this.type = type;
		            invalidate();
		        }
		    }

		    /**
		     * 获取边界线宽度
		     */
		    private int getBorderWidth() {
		        return borderWidth;
		    }

		    /**
		     * 设置边界线宽
		     */
		    private void setBorderWidth(int borderWidth) {
		        // Accepts 0 up to half the shorter side. Before layout, width and height are 0, so
		        // only 0 is in range then.
		        if (borderWidth != this.borderWidth && (borderWidth >= 0 && borderWidth <= Math.min(getWidth(), getHeight()) / 2)) {
		            this.borderWidth = borderWidth;
		            invalidate();
		        }
		    }

		    private void setBorderWidthValue(int borderWidth) {// dimen as pixel
		        if (borderWidth != this.borderWidth && (borderWidth >= 0 && borderWidth <= Math.min(getWidth(), getHeight()) / 2)) {
		            this.borderWidth = borderWidth;
		            invalidate();
		        }
		    }

		    /**
		     * 获取边界线颜色
		     */
		    private int getBorderColor() {
		        return borderColor;
		    }

		    /**
		     * 设置边界线颜色
		     */
		    private void setBorderColor(int borderColor) {
		        if (borderColor != this.borderColor) {
		            this.borderColor = borderColor;
		            invalidate();
		        }
		    }

		    /**
		     * 设置边界线颜色
		     */
		    private void setBorderColorValue(int borderColor) {// color value
		        if (borderColor != this.borderColor) {
		            this.borderColor = borderColor;
		            invalidate();
		        }
		    }

		    private int getRectRoundRadius() {
		        return rectRoundRadius;
		    }

		    /**
		     * 设置圆角矩形的圆角角度
		     */
		    private void setRectRoundRadius(int radius) {
		        // Ignored unless the shape is already a rounded rect. The same 0 to
		        // half-shorter-side limit applies.
		        if (TYPE_ROUND_RECT == type
		                && (radius != this.rectRoundRadius && (radius >= 0 && radius <= Math.min(getWidth(), getHeight()) / 2))) {
		            this.rectRoundRadius = radius;
		            invalidate();
		        }
		    }

		    private void setRectRoundRadiusValue(int radius) {// dimen as pixel
		        if (TYPE_ROUND_RECT == type
		                && (radius != this.rectRoundRadius && (radius >= 0 && radius <= Math.min(getWidth(), getHeight()) / 2))) {
		            this.rectRoundRadius = radius;
		            invalidate();
		        }
		    }

		   
		    private void setFillColor(int color) {// color value
		        // Applies when fill mode is off or the color differs, then switches onDraw to the
		        // solid-color bitmap.
		        if (!useFillColor || color != this.fillColor) {
		            this.fillColor = color;
		            this.useFillColor = true;
		            invalidate();
		        }
		    }

		
		    private void setFillColorValue(int color) {// color value
		        if (!useFillColor || color != this.fillColor) {
		            this.fillColor = color;
		            this.useFillColor = true;
		            invalidate();
		        }
		    }

		  
		    /**
		     * Takes effect at the next redraw, since this does not request one itself.
		     */
		    private void clearFillColor() {
		        this.useFillColor = false;
		        this.fillColor = Color.TRANSPARENT;
		    }
	}
