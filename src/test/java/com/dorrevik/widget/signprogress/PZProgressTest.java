/*
 * Drives the sign-in progress widget under Robolectric: it is given step data for three gifts and
 * started, then inspected for dot placement, gift texts, icons and clickability, the arrow each
 * gift draws, the sliding day counter and gift opening. Prize images are temporary PNG files whose
 * width tells which one was loaded. Loads and animations are waited out by advancing the main
 * looper in small steps. An all-zero step list must be refused with an error log.
 */
package com.dorrevik.widget.signprogress;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrevik.util.R;
import com.dorrevik.widget.lottie.LottieAnimationView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPath;

@RunWith(RobolectricTestRunner.class)
public class PZProgressTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by show(); close() dereferences it, so every test must call show() first.
     */
    private ActivityController<Activity> controller;

    @After
    public void close() {
        // detaching the gifts stops their bounce timers
        controller.pause().stop().destroy();
    }

    private PZProgress show() {
        // setup() takes the activity through create, start and resume, and the looper is then
        // idled so the widget's layout and posted work have run.
        controller = Robolectric.buildActivity(Activity.class).setup();
        PZProgress pz = new PZProgress(controller.get(), null);
        controller.get().setContentView(pz);
        shadowOf(getMainLooper()).idle();
        return pz;
    }

    /** Runs the main looper on until cond holds, for at most 10 s. */
    private static void idleUntil(BooleanSupplier cond) throws InterruptedException {
        // Each pass moves the looper clock on by 50 ms and sleeps 10 ms of real time, so both
        // scheduled callbacks and work on other threads get a chance; the final assertion turns a
        // timeout into a failure.
        for (long end = System.currentTimeMillis() + 10000; !cond.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(cond.getAsBoolean());
    }

    /** A prize image file of this width, as a URL. */
    private String prize(int width) throws Exception {
        File f = tmp.newFile("prize" + width + ".png");
        // Only the width varies and the height is 5, so iconWidth can tell prizes apart: 7, 9 and
        // 11 px for gifts 1 to 3.
        ImageIO.write(new BufferedImage(width, 5, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.toURI().toString();
    }

    private static int iconWidth(GiftView g) {
        Drawable d = g.mIcon.getDrawable();
        // Any other drawable reads as -1, which matches no prize width.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    private static String text(GiftView g) {
        return ((TextView) g.findViewWithTag("text")).getText().toString();
    }

    /** The points of the arrow that the gift draws. */
    private static List<ShadowPath.Point> arrow(GiftView g) {
        // The gift draws into a throwaway canvas whose shadow records paths; the first recorded
        // path is the arrow, and its point 1 is the tip the tests check.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        g.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        return ((ShadowLegacyPath) Shadow.extract(drawn.getDrawnPath(0))).getPoints();
    }

    private static ProgressData data(int[] steps, String... urls) {
        ProgressData data = new ProgressData();
        data.steps = steps;
        // Gift 1 is opened, gift 2 is enabled but unopened, and gift 3 is neither, which covers
        // the three states the first test checks.
        data.opened = new boolean[] {true, false, false};
        data.enabled = new boolean[] {false, true, false};
        data.imageUrls = urls;
        data.idleTexts = new String[] {"Day 2", "Day 5", "Day 7"};
        data.openedTexts = new String[] {"Got 2", "Got 5", "Got 7"};
        data.progress = 3;
        return data;
    }

    @Test
    public void startedProgressPlacesDotsBindsGiftsAndOpensTappedGift() throws Exception {
        PZProgress pz = show();
        List<Integer> selected = new ArrayList<>();
        pz.setGiftSelectListener((view, id) -> selected.add(id));
        pz.setProgressData(data(new int[] {2, 5, 7}, prize(7), prize(9), prize(11)));
        pz.startProgress();
        shadowOf(getMainLooper()).idle();

        // a dot at each step, 5 dp past step * stepWidth; the last one still inside the view
        int stepWidth = ((ProgressBar) pz.findViewWithTag("pz_pb")).getMeasuredWidth() / 7;
        assertTrue(stepWidth > 0);
        List<Float> dots = new ArrayList<>();
        View last = null;
        for (int i = 0; i < pz.getChildCount(); i++) {
            if (pz.getChildAt(i) instanceof ProgressDot) {
                last = pz.getChildAt(i);
                dots.add(last.getTranslationX());
            }
        }
        int dp5 = DimenUtil.dpToPx(5);
        // The last step is 7, so one step is the bar's measured width over 7; for a 700 px bar,
        // the dot for step 5 sits at 500 px plus 5 dp.
        assertEquals(Arrays.asList(2f * stepWidth + dp5, 5f * stepWidth + dp5, 7f * stepWidth + dp5), dots);
        assertTrue(last.getTranslationX() + last.getLayoutParams().width <= pz.getWidth());

        GiftView g1 = pz.findViewWithTag("gift_1");
        GiftView g2 = pz.findViewWithTag("gift_2");
        GiftView g3 = pz.findViewWithTag("gift_3");
        // opened: its text and then its prize fetched; unopened: the box; disabled: not clickable
        assertEquals("Got 2", text(g1));
        assertEquals("Day 5", text(g2));
        assertEquals("Day 7", text(g3));
        // Gift 1's prize loads after binding, so wait for its 7 px bitmap.
        idleUntil(() -> iconWidth(g1) == 7);
        assertEquals(R.drawable.gift_box, shadowOf(g2.mIcon.getDrawable()).getCreatedFromResId());
        assertFalse(g1.mIcon.isClickable());
        assertTrue(g2.mIcon.isClickable());
        assertFalse(g3.mIcon.isClickable());
        // gift 1 holds its dot's centre: its arrow's tip points there, 4 dp inside
        int[] xy = new int[2];
        g1.getLocationInWindow(xy);
        // The arrow's points are in the gift's own coordinates, so the gift's window x is added
        // before comparing with the dot's position.
        float tip = xy[0] + arrow(g1).get(1).getX();
        // The expected tip is the dot's x plus 8 dp, with a tolerance of 4 dp.
        assertEquals(2f * stepWidth + dp5 + DimenUtil.dpToPx(8), tip, DimenUtil.dpToPx(4));

        // the day counter slid to step 3, centred on its text
        idleUntil(() -> "3".equals(((TextView) pz.getChildAt(1)).getText().toString()));
        // The counter's text reaches "3" only after its slide, hence the wait before checking the
        // translation exactly.
        assertEquals(4f * stepWidth + dp5 - pz.getChildAt(1).getMeasuredWidth() / 2, pz.getChildAt(1).getTranslationX(), 0f);

        // only the enabled, unopened gift reaches the listener
        g1.mIcon.performClick();
        g2.mIcon.performClick();
        g3.mIcon.performClick();
        // Clicks on the opened gift and on the disabled one are dropped, and gift_2 reports id 1.
        assertEquals(Arrays.asList(1), selected);

        // opening plays the animation, then shows the prize in place of the box
        g2.openGift();
        LottieAnimationView anim = g2.findViewWithTag("gift_anim");
        assertEquals(View.VISIBLE, anim.getVisibility());
        assertEquals(View.GONE, g2.mIcon.getVisibility());
        // The 9 px prize replaces the box only once the animation view has gone.
        idleUntil(() -> anim.getVisibility() == View.GONE && iconWidth(g2) == 9);
        assertEquals(View.VISIBLE, g2.mIcon.getVisibility());
        assertEquals("Got 5", text(g2));
        // Once opened, the gift stops taking clicks, like gift 1.
        assertFalse(g2.mIcon.isClickable());
    }

    @Test
    public void arrowIsRedrawnNotAddedToAtEachUpdate() throws Exception {
        PZProgress pz = show();
        pz.setProgressData(data(new int[] {2, 5, 7}, prize(7), prize(9), prize(11)));
        pz.startProgress();
        shadowOf(getMainLooper()).idle();
        GiftView g2 = pz.findViewWithTag("gift_2");
        int[] xy = new int[2];
        // setAnchorX is given a window x, here the gift's horizontal centre.
        g2.getLocationInWindow(xy);
        // an anchor in the middle third: the tip sits right on it, at the top edge
        g2.setAnchorX(xy[0] + g2.getWidth() / 2);
        g2.updateArrow();
        shadowOf(getMainLooper()).idle();
        // A second update must replace the path rather than append to it, so the drawn path still
        // has only three points.
        g2.updateArrow();
        shadowOf(getMainLooper()).idle();
        List<ShadowPath.Point> points = arrow(g2);
        assertEquals(3, points.size());
        assertEquals(g2.getWidth() / 2, points.get(1).getX(), 0f);
        assertEquals(0f, points.get(1).getY(), 0f);
    }

    @Test
    public void zeroLastStepIsRefused() throws Exception {
        PZProgress pz = show();
        // The child count is taken before the data; a refused start adds no dots, gifts or
        // counter.
        int children = pz.getChildCount();
        pz.setProgressData(data(new int[] {0, 0, 0}, prize(7), prize(9), prize(11)));
        pz.startProgress();
        shadowOf(getMainLooper()).idle();
        assertEquals(children, pz.getChildCount());
        assertTrue(ShadowLog.getLogsForTag("PZProgress").get(0).type == android.util.Log.ERROR);
    }
}
