package com.renvirex.strategy.intro;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.renvirex.strategy.R;

// INFO:
// implement a own TextSwitcher View to get a TextView with maxWidth
// ViewFactory only returns a View param but requires a LayoutParam object

public class SSAView extends RelativeLayout implements Animation.AnimationListener, ViewSwitcher.ViewFactory {
	/**
	 * Bottom-centred subtitle box: background image with a TextSwitcher on top. It starts GONE and
	 * is shown by fadeIn.
	 */
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private TextSwitcher mTextSwitcher;
	private Context ctx;

	public SSAView(Context context) {
		super(context);
		ctx = context;
		initView();
	}

	public SSAView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		ctx = context;
	}

	public SSAView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		initView();
	}

	private void initView() {

		float density = getContext().getResources().getDisplayMetrics().density;

		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(300);
		fadeInAnimation.setFillAfter(true);
		fadeInAnimation.setAnimationListener(this);

		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setDuration(500);
		fadeOutAnimation.setFillAfter(true);
		fadeOutAnimation.setAnimationListener(this);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// dp to px, rounded: 20 dp at density 2.0 gives 40 px, and at 1.5 gives 30 px.
		params.setMargins(0, 0, 0, (int) ((20 * density) + 0.5f));
		params.gravity = (Gravity.CENTER | Gravity.BOTTOM);
		setLayoutParams(params);

		ImageView imageView = new ImageView(ctx);
		LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(imageParams);
		imageView.setImageResource(R.drawable.infobox);
		addView(imageView);

		// TextSwitcher needs a ViewFactory to create a valid Switcher View

		mTextSwitcher = new TextSwitcher(ctx);
		mTextSwitcher.setFactory(this);

		// Two fade levels: the switcher cross-fades text changes while the whole box fades in and
		// out.
		Animation inAnimation = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in);
		Animation outAnimation = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_out);

		mTextSwitcher.setInAnimation(inAnimation);
		mTextSwitcher.setOutAnimation(outAnimation);

		LayoutParams txtParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		txtParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);

		mTextSwitcher.setLayoutParams(txtParams);
		addView(mTextSwitcher);

		setBackgroundColor(Color.TRANSPARENT);
		setVisibility(GONE);
	}

	public void initSub(PlayerSSASubItem subItem)
	{
		// we only got one text item
		mTextSwitcher.setText(subItem.text());
	}

	public void fadeIn() {
		// only start the fade in if needed; a running fade-out is cut short
		if (getVisibility() == GONE || getAnimation() == fadeOutAnimation) {
			clearAnimation();
			setVisibility(VISIBLE);

			// fade in
			initAnimation(fadeInAnimation);
		}
	}

	public void fadeOut() {
		// only start the fade out if needed
		if (getVisibility() != GONE) {
			// fade out
			initAnimation(fadeOutAnimation);
		}
	}

	/**
	 * requestFocus and bringToFront keep the box above the video before each fade.
	 */
	private void initAnimation(Animation anim) {
		requestFocus();
		bringToFront();
		clearAnimation();

		if (anim != null)
			startAnimation(anim);
	}

	/**
	 * GONE only after the fade-out, which is the state fadeIn checks to decide whether to fade in
	 * again. A fade-out that fadeIn cut short leaves the box shown.
	 */
	@Override public void onAnimationEnd(Animation animation) {
		if (animation == fadeOutAnimation && getAnimation() == fadeOutAnimation) {
			setVisibility(GONE);
		}
	}

	/**
	 * TextSwitcher calls this for each of its two child views. Example at density 3.0: height 255
	 * px, max width 720 px, padding 30 px.
	 */
	@Override public View makeView() {
		// FrameLayout.LayoutParams with wrapped width and fixed height

		float density    = getContext().getResources().getDisplayMetrics().density;
		TextView subView = new TextView(ctx);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)((85 * density) + 0.5f));
		subView.setLayoutParams(fl);
		subView.setGravity(Gravity.CENTER);
		subView.setIncludeFontPadding(false);
		subView.setMaxWidth((int)((240 * density) + 0.5f));
		int padding_in_dp = 10;
		int padding_in_px = (int)(padding_in_dp * density + 0.5f);
		subView.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
		return subView;
	}

	@Override public void onAnimationRepeat(Animation animation) {}
	@Override public void onAnimationStart(Animation animation) {}
}
