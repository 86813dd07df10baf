/*
 * Video view that also owns the subtitle table and the on-screen subtitle box, and sizes itself to
 * the video's aspect. The activity feeds it a frame number on each tick. It looks up the matching
 * subtitle, then fades the box in with new text or fades it out.
 */
package com.renvirex.strategy.intro;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class IntroView extends VideoView {
	private float           _framerate;
	private PlayerSSASub    _subs;
	private SSAView         _ssaView;
	private Context         ctx;
	private PlayerSSASubItem cachedSubItem;
	/**
	 * Video size used when measuring; it stays 400 by 400 until setVideoDimension supplies the
	 * real size.
	 */
	private int mVideoWidth;
	private int mVideoHeight;

	public IntroView(Context context) {
		super(context);
		ctx = context;
		initIntroView();
	}

	public IntroView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		ctx = context;
		initIntroView();
	}

	public IntroView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		initIntroView();
	}

	public PlayerSSASub subs()      { return _subs;      }
	public float        framerate() { return _framerate; }
	public SSAView      ssaView()   { return _ssaView;   }

	public void setFramerate(float framerate) {
		_framerate = framerate;
	}

	public void openVideo(Uri uri) {
		this.setVideoURI(uri);
	}

	public void setVideoDimension(int mVideoWidth, int mVideoHeight) {
		this.mVideoWidth  = mVideoWidth;
		this.mVideoHeight = mVideoHeight;
		// Requests a new layout so onMeasure rescales to the new size.
		requestLayout();
		invalidate();
	}

	private void initIntroView() {

		// playback stuff

		_subs = new PlayerSSASub();

		// ssa sub stuff

		_ssaView = new SSAView(ctx);

		// some view stuff
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		setLayoutParams(params);

		mVideoWidth       = 400;
		mVideoHeight      = 400;
		_framerate = 24.0f;
	}

	public void __playerFrameTakt(int frame) {

		// take a look at localized subs ...
		renderSubItem(_subs.subForFrame(frame));
	}

	/**
	 * Items are compared by identity. The text is set and faded in only when the frame moves to a
	 * different item, and the box fades out only when a shown item gives way to no item.
	 */
	private void renderSubItem(PlayerSSASubItem subItem) {
		if (subItem == null) {
			if (cachedSubItem != null) {
				_ssaView.fadeOut();
			}

			cachedSubItem = null;
			return;
		}

		if ((subItem != null) && (cachedSubItem != subItem)) {
			cachedSubItem = subItem;

			_ssaView.initSub(subItem);
			_ssaView.fadeIn();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width  = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);

		float scale_width  = width;
		float scale_height = height;

		// Scaling happens only when both measured sides differ from the video size. The larger
		// ratio wins, so the view covers the space and may overflow one side. For example, a
		// 1280×720 video in 1080×1920 gives ratios 0.84 and 2.67, so it is measured 3413×1920.
		if ((width != mVideoWidth) && (height != mVideoHeight)) {
			float xratio = scale_width / mVideoWidth;
			float yratio = scale_height / mVideoHeight;

			// scale by the larger ratio so the video fills the view
			if (xratio > yratio)
				yratio = xratio;
			else
				xratio = yratio;

			scale_width  = mVideoWidth * xratio;
			scale_height = mVideoHeight * yratio;
		}

		setMeasuredDimension((int)scale_width, (int)scale_height);
	}
}
