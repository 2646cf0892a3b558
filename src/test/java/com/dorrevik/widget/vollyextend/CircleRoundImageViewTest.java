/*
 * Draws the circular or rounded image view at 100 x 100 px with a 4 px red border and reads back
 * the canvas shadow's history. The border is a stroked shape inset by half its width, the image is
 * a bitmap-shader shape inside the border, and type none draws neither.
 */
package com.dorrevik.widget.vollyextend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import org.robolectric.RuntimeEnvironment;

import com.dorrevik.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class CircleRoundImageViewTest {

    /** Lays the view out from these attributes at 100 x 100 px and draws it. */
    private static ShadowLegacyCanvas draw(String type, String border, String radius) {
        // Attributes are built as a layout file would supply them, so the view parses type, border
        // colour, width and corner radius from strings.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@drawable/gift_prize_default")
                .addAttribute(R.attr.type, type)
                .addAttribute(R.attr.borderColor, "#ff0000")
                .addAttribute(R.attr.borderWidth, border)
                .addAttribute(R.attr.rectRoundRadius, radius)
                .build();
        CircleRoundImageView view = new CircleRoundImageView(RuntimeEnvironment.getApplication(), attrs);
        // A raw 100 is an UNSPECIFIED measure spec of size 100; layout then fixes the bounds at
        // 100 x 100.
        view.measure(100, 100);
        view.layout(0, 0, 100, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    private static void assertBorder(Paint paint) {
        // #ff0000 parses to Color.RED, and the stroke width is the 4px from the attributes.
        assertEquals(Color.RED, paint.getColor());
        assertEquals(Paint.Style.STROKE, paint.getStyle());
        assertEquals(4f, paint.getStrokeWidth(), 0f);
    }

    @Test
    public void drawsCircleOrRoundRectInsideBorder() {
        ShadowLegacyCanvas circle = draw("circle", "4px", "0px");
        assertEquals(2, circle.getCirclePaintHistoryCount());
        ShadowCanvas.CirclePaintHistoryEvent border = circle.getDrawnCircle(0);
        assertEquals(50f, border.centerX, 0f);
        // 48 = 50 - 4 / 2, so the outer edge of the 4 px stroke touches the view's edge.
        assertEquals(48f, border.radius, 0f);
        assertBorder(border.paint);
        ShadowCanvas.CirclePaintHistoryEvent image = circle.getDrawnCircle(1);
        // The image is placed in the 92 px square left inside the border (100 - 2 * 4), so its
        // centre and radius are both 46.
        assertEquals(46f, image.centerX, 0f);
        assertEquals(46f, image.radius, 0f);
        assertTrue(image.paint.getShader() instanceof BitmapShader);

        // a 10 px corner: the border's follows its middle (8), the image's its inner edge (6)
        ShadowLegacyCanvas rect = draw("round_rect", "4px", "10px");
        assertEquals(0, rect.getCirclePaintHistoryCount());
        ShadowCanvas.RoundRectPaintHistoryEvent outer = rect.getDrawnRoundRect(0);
        // The border rectangle is inset by half the stroke, running from 2 to 98.
        assertEquals(2f, outer.left, 0f);
        assertEquals(98f, outer.right, 0f);
        assertEquals(8f, outer.rx, 0f);
        assertBorder(outer.paint);
        ShadowCanvas.RoundRectPaintHistoryEvent inner = rect.getDrawnRoundRect(1);
        assertEquals(92f, inner.right, 0f);
        assertEquals(6f, inner.rx, 0f);
        assertTrue(inner.paint.getShader() instanceof BitmapShader);
    }

    @Test
    public void typeNoneIsDrawnAsPlainImage() {
        ShadowLegacyCanvas none = draw("none", "4px", "10px");
        assertEquals(0, none.getCirclePaintHistoryCount());
        assertEquals(0, none.getRoundRectPaintHistoryCount());
    }
}
