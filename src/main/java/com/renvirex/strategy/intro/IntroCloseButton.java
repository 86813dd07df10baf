/*
 * Image button used as the intro's close control. It starts hidden, and each toggle call either
 * fades it in or fades it out; it is hidden again once the fade-out ends.
 */
package com.renvirex.strategy.intro;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageButton;

public class IntroCloseButton extends AppCompatImageButton implements Animation.AnimationListener {
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;

	public IntroCloseButton(Context context) {
		super(context);
		initButton();
	}

	public IntroCloseButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initButton();
	}

	public IntroCloseButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initButton();
	}

	/**
	 * Size and margins are raw pixel values, 150 by 150 placed 30 from the top-left corner, and
	 * are not scaled by density. The fill-after flags keep the final alpha once an animation ends.
	 */
	private void initButton() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity    = (Gravity.TOP | Gravity.LEFT);
		params.leftMargin = 30;
		params.topMargin  = 30;
		params.width      = 150;
		params.height     = 150;
		setLayoutParams(params);
		setBackgroundColor(Color.TRANSPARENT);
		setVisibility(GONE);

		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(200);
		fadeInAnimation.setFillAfter(true);
		fadeInAnimation.setAnimationListener(this);

		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setDuration(200);
		fadeOutAnimation.setFillAfter(true);
		fadeOutAnimation.setAnimationListener(this);
	}

	public void toggleAnimation() {
		requestFocus();
		bringToFront();
		// Any running fade is cut off before the next one starts. Visibility, not the current
		// alpha, decides the direction, so a tap during a fade-out starts another fade-out.
		clearAnimation();

		if (this.getVisibility() == GONE) {
			setVisibility(VISIBLE);
			startAnimation(fadeInAnimation);
		} else
			startAnimation(fadeOutAnimation);
	}

	/**
	 * Only the end of the fade-out makes the button GONE, which is the state the next toggle
	 * checks.
	 */
	@Override public void onAnimationEnd(Animation animation) { if (animation == fadeOutAnimation) setVisibility(GONE); }
	@Override public void onAnimationRepeat(Animation animation) {}
	@Override public void onAnimationStart(Animation animation) {}
}
