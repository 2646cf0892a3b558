/*
 * Stand-in for the renamed Lottie animation view (com.dorrevik.widget.lottie): it reads an
 * animation JSON's frame rate ("fr") and in/out frames ("ip", "op"), and playAnimation() plays it by running an
 * animator for that duration and calling the listeners. The frames themselves are not drawn.
 */
package com.dorrevik.widget.lottie;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.json.JSONObject;

public class LottieAnimationView extends ImageView {
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimation(JSONObject json) {
        double frames = json.optDouble("op", 0) - json.optDouble("ip", 0);
        animator.setDuration(Math.round(frames * 1000 / json.optDouble("fr", 30)));
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    /** Plays the animation once from its start. */
    public void playAnimation() {
        animator.start();
    }
}
