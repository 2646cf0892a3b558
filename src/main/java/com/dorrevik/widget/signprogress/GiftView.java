/*
 * Shows one gift box inside a bubble whose stroked arrow points at an anchor x set by the caller.
 * bindGift stores a GiftInfo and either loads the prize image or shows the box drawable. For the
 * box, a Timer ticks every 2 s off the UI thread and posts a wobble-and-shake animation to the
 * main looper. Tapping an unopened box only notifies the OnGiftListener. openGift stops the timer,
 * marks the gift opened, plays a Lottie animation read from a raw JSON resource and, when it ends,
 * scales in the prize image. updateArrow computes the arrow path after layout, and onDraw strokes
 * it.
 */
package com.dorrevik.widget.signprogress;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.util.ImageUtil;
import com.dorrevik.util.ResIds;
import com.dorrevik.widget.lottie.LottieAnimationView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼品盒视图, 支持摇摆动画, 带气泡箭头<br/>
 * 
 */
public final class GiftView extends RelativeLayout
{
	private final String mTag = "GiftView";
	
	private View mLine;
	
    NetworkImageView mIcon;
    
    private TextView mText;
    
    /**
     * Window x of the point the arrow must reach, set by setAnchorX and compared with
     * getLocationInWindow results in updateArrow.
     */
    private int mAnchorX = 0;

    // 汽泡的位置
    private RelativeLayout mContainer;
    
    /**
     * Left x, in this view's coordinates, of the arrow's base segment; after a one-stroke nudge it
     * also becomes mLine's translationX.
     */
    private int mArrowX = 0;
    /**
     * Path made of two segments: from the left end of the base up to the tip at y 0, then down to
     * the right end of the base. updateArrow rebuilds it and onDraw draws it.
     */
    private Path mArrowPath = new Path();
    private Paint mPaint;
    /**
     * X of the arrow tip in this view's coordinates; the 8 dp value from the constructor holds
     * until updateArrow first runs.
     */
    private int mArrowOffset;
    /**
     * Main looper, cached so that timer ticks, which run on the timer's own thread, can post
     * animations to the UI thread.
     */
    Looper mLooper;
    /**
     * Bounce timer, replaced in showIcon and cancelled in openGift and on detach.
     */
    private Timer mTimer;
    
    private LottieAnimationView mAnimView;
    
    private int mLineWidth;
    
    /**
     * Cached on each measure pass; updateArrow uses it for the right edge and for splitting the
     * view into thirds.
     */
    private int mMeasuredWidth;

    OnGiftListener mListener;
    
    /**
     * 礼品盒信息
     */
    static final class GiftInfo
    {
        /**
         * 是否可用
         */
        boolean enabled = true;

        /**
         * 是否打开
         */
        boolean opened = false;
        /**
         * 打开奖品的url
         */
        String  imageUrl;

        /**
         * 未打开时的字样
         */
        String  idleText;

        /**
         * 打开了的字样
         */
        String  openedText;
    }

    /**
     * Set by bindGift and read by the click handler, the timer task and openGift, so bindGift must
     * run before any of them.
     */
    GiftInfo mGift;
    
    /**
     * Reused buffer for getLocationInWindow; the runnable posted by updateArrow reads the x stored
     * here.
     */
    private int[] mLocation = new int[2];
    
    interface OnGiftListener {
    	void onGiftChanged(GiftView giftView);
    }

    /**
     * 构造方法
     * 
     * @param context Context
     */
    private GiftView(Context context)
    {
        this(context, null);
    }

    @Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mMeasuredWidth = getMeasuredWidth();
	}

	/**
     * 构造方法
     * 
     * @param context Context
     * @param attrs AttributeSet
     */
    public GiftView(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
    }

    /**
     * 构造方法
     * 
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle 样式
     */
    @SuppressWarnings("deprecation")
	public GiftView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Inflates the layout into this view with attachToRoot true, then finds the children by
        // tag.
        LayoutInflater.from(context).inflate(ResIds.layout.gift_view, this, true);
        mIcon = (NetworkImageView) findViewWithTag("img");
        mText = (TextView) findViewWithTag("text");
        mLine = findViewWithTag("h_line");
        mContainer = (RelativeLayout) findViewWithTag("rl");
        mAnimView = (LottieAnimationView) findViewWithTag("gift_anim");

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#F4D5A2"));
        mPaint.setStrokeWidth(DimenUtil.dipToPx(1));
        mPaint.setStyle(Paint.Style.STROKE);
        mArrowOffset = DimenUtil.dipToPx(8);
        // A ViewGroup skips onDraw by default, so without this the arrow path would never be
        // drawn.
        this.setWillNotDraw(false);

        // The click changes no state itself: an opened gift is ignored, and otherwise only the
        // listener is told.
        mIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mGift.opened) {
					// 已经打开了
					return;
				}

				if(mListener != null) {
					mListener.onGiftChanged(GiftView.this);
				}
			}
        });
        
        requestFocus();
        mLooper = Looper.getMainLooper();
    }
    
    /**
     * bind data to view
     * @param gi GiftInfo
     */
    final void bindGift(final GiftInfo gi) {
    	//set data to view
        this.mGift = gi;
        // Clickability follows enabled. An opened gift loads the prize image with a default
        // placeholder, and an unopened one shows the box and starts the bounce timer.
        mIcon.setClickable(gi.enabled);
        if(gi.opened) {
        	ImageUtil.loadImage(getContext(), mIcon, gi.imageUrl, ResIds.drawable.gift_prize_default, false);
        	mText.setText(gi.openedText);
        } else {
        	Drawable d = getContext().getResources().getDrawable(ResIds.drawable.gift_box);
        	
        	showIcon(d);
        	
        	mText.setText(gi.idleText);
        }
    }
    
    /**
     * set whether arrow should be shown or not
     */
    final void updateArrow() {
    	//set anchor x pos then invalidate
    	getLocationInWindow(mLocation);
    	
    	// Returns when the window x is 0 or less, leaving the arrow path and mLine's position as
    	// they were.
    	if(mLocation[0] <= 0) {
    		return;
    	}
    	
    	// mLine is made visible first and the rest runs in a post, so mLine has been measured
    	// before its width is read.
    	mLine.setVisibility(VISIBLE);
    	
    	// post runnable to get measure
    	mLine.post(new Runnable() {
			
			@Override
			public void run() {
				
				// direction records where the tip sits: 0 left, 1 centre, 2 right. It picks the
				// one-stroke nudge applied to mLine below.
				int direction = 0;
				mLineWidth = mLine.getMeasuredWidth();
				
				int delta = DimenUtil.dipToPx(4);
				
				// Anchor left of this view: the base starts 10 dp from the left edge, and the tip
				// sits 4 dp before it, at 6 dp.
				if(mAnchorX < mLocation[0]) {
					// left direction
					direction = 0;
					mArrowX = DimenUtil.dipToPx(10);
					mArrowOffset = mArrowX - delta;
				} else if(mAnchorX > mLocation[0] + mMeasuredWidth) {
					// right
					direction = 2;
					// Anchor right of this view: the base ends 10 dp from the right edge, and the
					// tip sits 4 dp beyond the base's right end.
					mArrowX = mMeasuredWidth - DimenUtil.dipToPx(10) - mLineWidth;
					mArrowOffset = mArrowX + mLineWidth + delta;
				} else {
					// Anchor within the view: the tip starts at the anchor in local coordinates.
					// Example: width 300 and window x 100 give thirds at 100 and 200, so an anchor
					// at 150 (local 50) falls in the left third and the tip moves 4 dp right, with
					// the base starting 6 dp past the tip.
					mArrowOffset = mAnchorX - mLocation[0];
					if(mAnchorX < mLocation[0] + mMeasuredWidth / 3) {
						// in the left 1/3
						direction = 0;
						mArrowOffset += delta;
						mArrowX = mArrowOffset + DimenUtil.dipToPx(6);
					} else if(mAnchorX + DimenUtil.dipToPx(10) > mLocation[0] + mMeasuredWidth / 3 * 2) {
						// in the right 1/3
						direction = 2;
						// Right third: the tip moves 4 dp left, and the base ends 6 dp left of the
						// tip.
						mArrowOffset -= delta;
						mArrowX = mArrowOffset - DimenUtil.dipToPx(6) - mLineWidth;
						if(mLocation[0] + mArrowOffset > mAnchorX) {
							// 防止箭头显示在anchor点右边
							mArrowOffset = mAnchorX - mLocation[0];
						}
					} else {
						direction = 1;
						// Middle third: the base is centred in the view and the tip stays exactly
						// on the anchor; for example, width 300 and a 60 px line put the base at
						// 120.
						mArrowX = (mMeasuredWidth - mLineWidth) / 2;
					}
				}
				
				int stroke = DimenUtil.dipToPx(1);
				
				// Each end of the base is widened by one stroke and set one stroke below the
				// container's top, while the tip touches the top of this view.
				mArrowPath.reset();
				mArrowPath.moveTo(mArrowX - stroke, mContainer.getY() + stroke);
		        mArrowPath.lineTo(mArrowOffset, 0);
		        mArrowPath.lineTo(mArrowX + mLineWidth + stroke, mContainer.getY() + stroke);
		        
		        // Runs after the path is built, so only mLine moves: one stroke left when the tip
		        // is on the left, one stroke right when it is on the right.
		        switch (direction) {
				case 1:
					// keep
					break;

				case 2:
					// right add 1 stroke
					mArrowX += stroke;
					break;
				
				default:
					mArrowX -= stroke;
					break;
				}
		        mLine.setTranslationX(mArrowX);
		        
		        // Triggers onDraw so the rebuilt path is stroked.
		        invalidate();
			}
    	});
    }

    /**
     * 设置监听器
     * 
     * @param l 监听器
     */
    public final void setOnGiftListener(OnGiftListener l)
    {
        this.mListener = l;
    }
    
    /**
     * 展示指定图标
     * @param d Drawable
     */
    private void showIcon(Drawable d) {
    	mIcon.setImageDrawable(d);
    	
    	// Cancels any earlier timer so that rebinding does not stack bounce schedules.
    	if(mTimer != null) {
    		mTimer.purge();
    		mTimer.cancel();
    	}
    	mTimer = new Timer();
    	// First tick runs at once, then every 2000 ms. Each tick checks enabled, so a disabled
    	// gift skips the bounce while the timer keeps running.
    	mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(mGift.enabled) {
					startBounce();
				}
			}
		}, 0, 2000);
    }
    
    private void startBounce() {
    	// A new Handler on the cached main looper is created for each tick, so the animators are
    	// built and started on the UI thread.
    	new Handler(mLooper).post(new Runnable() {
			
			@Override
			public void run() {
				AnimatorSet set = new AnimatorSet();
		        
		        // Wobble and shake start together; setDuration(800) on the set overrides their own
		        // 1000 ms and 500 ms.
		        set.play(createWobbleAnimator(mIcon)).with(createShakeAnimator(mIcon));
		        
		        set.setDuration(800).start();
			}
		});
    }
    
    @Override
    protected final void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// Stops the timer so no more bounces are posted after the view leaves its window.
    	if(mTimer != null) {
    		mTimer.purge();
    		mTimer.cancel();
    	}
    }
    
    /**
     * 打开礼品盒
     */
    public final void openGift() {
    	// Returns when the gift is disabled; setting enabled to false below makes any repeat call
    	// return here, so the opening runs once per bound gift.
    	if(!mGift.enabled) {
    		return;
    	}
    	
    	if(mTimer != null) {
    		mTimer.purge();
    		mTimer.cancel();
    	}
    	mIcon.setClickable(false);
    	mGift.enabled = false;
    	mGift.opened = true;
    	// The icon is hidden and scaled to 0 so the end listener can grow it back from 0 to 1.
    	mIcon.setVisibility(View.GONE);
    	mIcon.setScaleX(0f);
    	mIcon.setScaleY(0f);
    	mAnimView.setVisibility(View.VISIBLE);
    	try {
			// On malformed JSON the stack trace is printed, and playAnimation is still called
			// below.
			mAnimView.setAnimation(new JSONObject(readAnimationJson()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	mAnimView.addAnimatorListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Each openGift adds its own listener, so this one is removed once it has run.
				animation.removeListener(this);
				// Swaps the Lottie view back for the icon, loads the prize image, grows it on both
				// axes over 500 ms and shows the opened text.
				mAnimView.setVisibility(View.GONE);
				mIcon.setVisibility(View.VISIBLE);
				ImageUtil.loadImage(getContext(), mIcon, mGift.imageUrl, ResIds.drawable.gift_prize_default, false);
				ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mIcon, "scaleX", 0f, 1.0f);
				ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mIcon, "scaleY", 0f, 1.0f);
				
				AnimatorSet set = new AnimatorSet();
				set.play(scaleXAnim).with(scaleYAnim);
				set.setDuration(500);
				set.start();
				
				mText.setText(mGift.openedText);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
    	mAnimView.playAnimation();
    }
    
    /**
     * Reads the raw resource line by line into one string without line breaks, which JSON parsing
     * accepts as whitespace. On IOException it returns what was read so far. Closing the reader in
     * finally also closes the stream.
     */
    private String readAnimationJson() {
    	StringBuffer sb = new StringBuffer();
    	InputStream is = this.getContext().getResources().openRawResource(ResIds.raw.gift_open_anim);
    	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    	try {
			String line = null;
			while((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    	return sb.toString();
    }

    /**
     * 设置气泡箭头设置的位置
     * 
     * @param x 箭头X轴位置 位置对于View窗口，也就是View.getLocationInWindow获取的值
     */
    public final void setAnchorX(int x)
    {
        // Takes effect only at the next updateArrow call.
        this.mAnchorX = x;
    }
    
    // 画气泡箭头
    @Override
    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // In a ViewGroup, onDraw runs before the children draw, so any child that overlaps the
        // arrow covers it.
        canvas.drawPath(mArrowPath, mPaint);
    }
    
    /**
     * Creates a wobbling animation for the Gift.
     * scales it and rotates it between -3 and +3 degrees
     * 
     * @param view Gift that will wobble
     * @return animation instance
     */
    private static ObjectAnimator createWobbleAnimator(final View view)
    {
        // Scale dips to 0.9 over the first 20%, holds 1.1 from 30% to 90% and then returns to 1.
        // Rotation swings between -3 and +3 degrees every tenth of the run, starting and ending at
        // 0.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofKeyframe(View.SCALE_X, 
                		Keyframe.ofFloat(0.f, 1.f),
                        Keyframe.ofFloat(0.1f, 0.9f), 
                        Keyframe.ofFloat(0.2f, 0.9f), 
                        Keyframe.ofFloat(0.3f, 1.1f), 
                        Keyframe.ofFloat(0.4f, 1.1f), 
                        Keyframe.ofFloat(0.5f, 1.1f),
                        Keyframe.ofFloat(0.6f, 1.1f), 
                        Keyframe.ofFloat(0.7f, 1.1f), 
                        Keyframe.ofFloat(0.8f, 1.1f), 
                        Keyframe.ofFloat(0.9f, 1.1f), 
                        Keyframe.ofFloat(1f, 1f)),
                PropertyValuesHolder.ofKeyframe(View.SCALE_Y, 
                		Keyframe.ofFloat(0.f, 1.f),
                        Keyframe.ofFloat(0.1f, 0.9f), 
                        Keyframe.ofFloat(0.2f, 0.9f), 
                        Keyframe.ofFloat(0.3f, 1.1f), 
                        Keyframe.ofFloat(0.4f, 1.1f), 
                        Keyframe.ofFloat(0.5f, 1.1f),
                        Keyframe.ofFloat(0.6f, 1.1f), 
                        Keyframe.ofFloat(0.7f, 1.1f), 
                        Keyframe.ofFloat(0.8f, 1.1f), 
                        Keyframe.ofFloat(0.9f, 1.1f), 
                        Keyframe.ofFloat(1f, 1f)),
                PropertyValuesHolder.ofKeyframe(View.ROTATION,
                        Keyframe.ofFloat(0.f, 0.f), 
                        Keyframe.ofFloat(0.1f, -3f), 
                        Keyframe.ofFloat(0.2f, -3f),
                        Keyframe.ofFloat(0.3f, 3f), 
                        Keyframe.ofFloat(0.4f, -3f), 
                        Keyframe.ofFloat(0.5f, 3f), 
                        Keyframe.ofFloat(0.6f, -3f),
                        Keyframe.ofFloat(0.7f, 3f), 
                        Keyframe.ofFloat(0.8f, -3f), 
                        Keyframe.ofFloat(0.9f, 3f), 
                        Keyframe.ofFloat(1f, 0f)));

        animator.setDuration(1000);
        return animator;
    }
    
    /**
     * 组合动画，缩放 + 旋转
     * @param view View 目标View实例
     * @return animation instance
     */
    private static ObjectAnimator createPulseAnimator(final View view)
    {
    	// Uses the same keyframes and duration as createWobbleAnimator.
    	ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
    			PropertyValuesHolder.ofKeyframe(View.SCALE_X, 
                		Keyframe.ofFloat(0.f, 1.f),
                        Keyframe.ofFloat(0.1f, 0.9f), 
                        Keyframe.ofFloat(0.2f, 0.9f), 
                        Keyframe.ofFloat(0.3f, 1.1f), 
                        Keyframe.ofFloat(0.4f, 1.1f), 
                        Keyframe.ofFloat(0.5f, 1.1f),
                        Keyframe.ofFloat(0.6f, 1.1f), 
                        Keyframe.ofFloat(0.7f, 1.1f), 
                        Keyframe.ofFloat(0.8f, 1.1f), 
                        Keyframe.ofFloat(0.9f, 1.1f), 
                        Keyframe.ofFloat(1f, 1f)),
                PropertyValuesHolder.ofKeyframe(View.SCALE_Y, 
                		Keyframe.ofFloat(0.f, 1.f),
                        Keyframe.ofFloat(0.1f, 0.9f), 
                        Keyframe.ofFloat(0.2f, 0.9f), 
                        Keyframe.ofFloat(0.3f, 1.1f), 
                        Keyframe.ofFloat(0.4f, 1.1f), 
                        Keyframe.ofFloat(0.5f, 1.1f),
                        Keyframe.ofFloat(0.6f, 1.1f), 
                        Keyframe.ofFloat(0.7f, 1.1f), 
                        Keyframe.ofFloat(0.8f, 1.1f), 
                        Keyframe.ofFloat(0.9f, 1.1f), 
                        Keyframe.ofFloat(1f, 1f)),
                PropertyValuesHolder.ofKeyframe(View.ROTATION,
                        Keyframe.ofFloat(0.f, 0.f), 
                        Keyframe.ofFloat(0.1f, -3f), 
                        Keyframe.ofFloat(0.2f, -3f), 
                        Keyframe.ofFloat(0.3f, 3f), 
                        Keyframe.ofFloat(0.4f, -3f), 
                        Keyframe.ofFloat(0.5f, 3f), 
                        Keyframe.ofFloat(0.6f, -3f), 
                        Keyframe.ofFloat(0.7f, 3f), 
                        Keyframe.ofFloat(0.8f, -3f), 
                        Keyframe.ofFloat(0.9f, 3f), 
                        Keyframe.ofFloat(1f, 0f)));
    	
    	animator.setDuration(1000);
    	return animator;
    }
    
    private static ObjectAnimator createShakeAnimator(final View view) {
    	int offset = DimenUtil.dipToPx(2);
    	// Moves the view sideways by 2 dp: first left at 10% of the run, then alternating sides
    	// every 16%, and back to 0 at the end.
    	ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, 
    			PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, 
    					Keyframe.ofFloat(0.f, 0.f),
    					Keyframe.ofFloat(0.1f, -offset),
    					Keyframe.ofFloat(0.26f, offset),
    					Keyframe.ofFloat(0.42f, -offset),
    					Keyframe.ofFloat(0.58f, offset),
    					Keyframe.ofFloat(0.74f, -offset),
    					Keyframe.ofFloat(0.9f, offset),
    					Keyframe.ofFloat(1f, 0f)));
    	animator.setDuration(500);
    	return animator;
    }
}
