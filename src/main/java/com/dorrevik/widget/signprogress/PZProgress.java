/*
 * Shows a progress bar with a dot at each step value, a gift view anchored to each dot, and a
 * count label that slides to the current progress. setProgressData must be called before
 * startProgress. It sets the bar maximum and builds one GiftInfo per step. startProgress then
 * waits for layout through posted runnables, sizes the steps, adds the dots, binds the gifts and
 * places the label through updateProgress. Enabled gifts call back onGiftChanged, which passes the
 * gift and its index to the OnGiftSelectListener.
 */
package com.dorrevik.widget.signprogress;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.R;

public class PZProgress extends RelativeLayout implements GiftView.OnGiftListener {
    private static final String TAG = "PZProgress";//日志Tag

    private ProgressData progressData;//进度条信息
    private OnGiftSelectListener giftSelectListener;//礼物选择监听器
    private OnProgressCompleteListener completeListener;//进度条完成监听器
    private View rootView;//整体布局
    private ProgressBar progressBar;//进度条
    private TextView countText;//天数标记
    /**
     * Pixels per progress unit. It stays 0 until the runnable posted by startProgress has measured
     * the bar, so updateProgress gives real positions only after that.
     */
    private int stepWidth;//每一节进度的宽度
    private int textWidth;//天数宽度
    /**
     * Keys 0 to 2 hold the three gift views found by tag. startProgress looks them up by step
     * index, so steps may have at most three entries.
     */
    private SparseArray<GiftView> gifts = new SparseArray<>();//礼物
    private SparseArray<GiftView.GiftInfo> giftInfos = new SparseArray<>();//礼物信息
    private int dotRadius = 0;//点的半径

    private PZProgress(Context context) {
        this(context, null);
    }

    public PZProgress(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PZProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * 初始化UI
     *
     * @param context
     */
    private void initViews(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dcl_sign_pz_progress, this, true);
        progressBar = (ProgressBar) rootView.findViewWithTag("pz_pb");

        // The label is inflated against a throwaway FrameLayout so its root layout attributes are
        // parsed without attaching it there. It is then added to this view after the inflated
        // layout.
        countText = (TextView) LayoutInflater.from(context).inflate(R.layout.dcl_pz_progress_count, new FrameLayout
                (getContext()), false);

        gifts.put(0, (GiftView) rootView.findViewWithTag("gift_1"));
        gifts.put(1, (GiftView) rootView.findViewWithTag("gift_2"));
        gifts.put(2, (GiftView) rootView.findViewWithTag("gift_3"));

        dotRadius = DimenUtil.dpToPx(8);

        addView(countText);
    }

    /**
     * 设置进度条完成监听器
     *
     * @param completeListener 监听器
     */
    private void setCompleteListener(OnProgressCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    /**
     * 设置礼物选择监听器
     *
     * @param giftSelectListener 监听器
     */
    public final void setGiftSelectListener(OnGiftSelectListener giftSelectListener) {
        this.giftSelectListener = giftSelectListener;
    }

    /**
     * 设置进度条数据
     *
     * @param progressData 进度条数据
     */
    public final void setProgressData(ProgressData progressData) {
        this.progressData = progressData;
        // The last entry of steps becomes the bar maximum, so steps must not be empty. opened,
        // enabled, imageUrls, idleTexts and openedTexts must each be at least as long as steps,
        // since the loop reads index i from all of them.
        progressBar.setMax(progressData.steps[progressData.steps.length - 1]);

        GiftView.GiftInfo giftInfo = null;
        for (int i = 0, length = progressData.steps.length; i < length; i++) {
            giftInfo = new GiftView.GiftInfo();
            giftInfo.opened = progressData.opened[i];
            giftInfo.enabled = progressData.enabled[i];
            giftInfo.imageUrl = progressData.imageUrls[i];
            giftInfo.idleText = progressData.idleTexts[i];
            giftInfo.openedText = progressData.openedTexts[i];
            giftInfos.put(i, giftInfo);
        }
    }

    /**
     * 开始进度条的绘制
     */
    public final void startProgress() {
        // A last step of 0 would make the stepWidth division below divide by zero, so that case
        // only logs.
        if (progressData != null && progressData.steps[progressData.steps.length - 1] != 0) {
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    int measuredWidth = progressBar.getMeasuredWidth();
                    // Integer division: a 600px bar with last step 7 gives 85px per unit, leaving
                    // 5px unused at the end.
                    stepWidth = measuredWidth / progressData.steps[progressData.steps.length - 1];
                    int gId = 0;
                    for (int step : progressData.steps) {
                        ProgressDot progressDot = createDot(step);
                        int[] xy = new int[2];
                        progressDot.getLocationInWindow(xy);
                        GiftView giftView = gifts.get(gId);
                        giftView.setAnchorX(xy[0] + dotRadius);
                        giftView.bindGift(giftInfos.get(gId));
                        // Only enabled gifts take focus and get this view as their listener, so
                        // only they can reach onGiftChanged.
                        if (progressData.enabled[gId]) {
                            giftView.requestFocus();
                            giftView.setOnGiftListener(PZProgress.this);
                        }

                        gId++;
                    }
                }
            });

            // This needs stepWidth from the runnable posted just above, so the two posts must stay
            // in this order.
            countText.post(new Runnable() {
                @Override
                public void run() {
                    textWidth = countText.getMeasuredWidth();
                    updateProgress(progressData.progress);
                }
            });

            gifts.get(0).updateArrow();
            gifts.get(1).updateArrow();
            gifts.get(2).updateArrow();
        } else {
            Log.e(TAG, "实体为null，或第三个节点为0");
        }
    }

    /**
     * 获取当前进度
     *
     * @return 当前进度
     */
    private int getProgress() {
        return progressBar.getProgress();
    }

    /**
     * 获取进度条最大值
     *
     * @return 最大值
     */
    private int getMax() {
        return progressBar.getMax();
    }

    /**
     * 更新进度条
     *
     * @param progress 进度
     */
    private void updateProgress(final int progress) {
        // Start and end x for the label, one step apart, each moved left by half the label width
        // and right by 5dp. With stepWidth 85, textWidth 40, progress 3 and 5dp as 10px: from =
        // 255 - 20 + 10 = 245, to = 340 - 20 + 10 = 330.
        int from = stepWidth * progress - textWidth / 2 + DimenUtil.dpToPx(5);
        int to = (progress + 1) * stepWidth - textWidth / 2 + DimenUtil.dpToPx(5);

        if (progress > 0) {
            // While sliding, the label shows the previous value and switches to progress when the
            // animation ends.
            countText.setText(String.valueOf(progress - 1));

            ObjectAnimator animator = ObjectAnimator.ofFloat(countText, "translationX", from, to);
            animator.setDuration(600);
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    countText.setText(String.valueOf(progress));
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        progressBar.setProgress(progress);
        // The label is also set to its end position directly. For progress 0 or less this is its
        // only placement, with no animation.
        countText.setTranslationX(to);

        if (progress <= 0) {
            countText.setText(String.valueOf(progress));
        }
    }

    /**
     * 更新进度
     *
     * @param progress 进度
     */
    private void setProgress(int progress) {
        // Out-of-range values are logged and dropped. An accepted value is stored in progressData,
        // so progressData must already be set, and startProgress should have run, or the label is
        // placed using zero widths.
        if (progress > progressBar.getMax()) {
            Log.e(TAG, "进度不能超过最大进度");
        } else if (progress < 0) {
            Log.e(TAG, "进度不能小于0");
        } else {
            progressData.progress = progress;
            updateProgress(progress);
        }
    }

    /**
     * 创建dot
     *
     * @param step 节点所在的进度
     */
    private ProgressDot createDot(int step) {
        ProgressDot progressDot = new ProgressDot(getContext(), dotRadius);
        int minPadding = DimenUtil.dpToPx(2);
        int spaceLeft = DimenUtil.dpToPx(1);
        int size = dotRadius * 2 + minPadding;
        LayoutParams layoutParams = new LayoutParams(size, size);
        progressDot.setLayoutParams(layoutParams);

        int height = progressBar.getMeasuredHeight();
        float y = progressBar.getY();
        // Centers the dot vertically on the bar, lifted by 1dp. Height 20, bar y 50, radius 16 and
        // 1dp = 2px give 10 + 50 - 16 - 2 = 42.
        int dotY = (int) (height / 2 + y - dotRadius - spaceLeft);

        progressDot.setTranslationX(spaceLeft + stepWidth * step + DimenUtil.dpToPx(4));
        progressDot.setTranslationY(dotY);

        addView(progressDot);

        return progressDot;
    }

    @Override
    public final void onGiftChanged(GiftView giftView) {
        // indexOfValue compares by identity. Since the keys are 0 to 2, the index equals the
        // gift's key, and an unknown view gives -1.
        int giftId = gifts.indexOfValue(giftView);

        if (giftSelectListener != null) {
            giftSelectListener.onGiftSelected(giftView, giftId);
        }
    }

    public interface OnGiftSelectListener {
        void onGiftSelected(GiftView giftView, int giftId);
    }

    public interface OnProgressCompleteListener {
        void onProgressComplete();
    }
}
