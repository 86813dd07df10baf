/*
 * Shows a welcome overlay with the localized "intro.welcome" text and tells the main activity once
 * about its first touch. Each constructor inflates the same layout and finds the text view before
 * initView uses it. All later touches are consumed without notifying anyone.
 */
package com.renvirex.strategy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;
import com.renvirex.strategy.controller.MainActivity;

public class GameroundWelcomeView extends RelativeLayout implements View.OnTouchListener {

    private final TextView _textView;
    private MainActivity _delegate;
    /**
     * Never reset, so only the first touch event of the view's life is reported, usually the
     * finger-down of the first tap.
     */
    private boolean touched = false;

    public GameroundWelcomeView(Context context) {
        super(context);
        inflate(context, R.layout.gameround_welcome_view, this);
        _textView = findViewById(R.id.welcometextview);

        initView();
    }

    public GameroundWelcomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.gameround_welcome_view, this);
        _textView = findViewById(R.id.welcometextview);

        initView();
    }

    public GameroundWelcomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.gameround_welcome_view, this);
        _textView = findViewById(R.id.welcometextview);

        initView();
    }

    private void initView() {
        _textView.setText(Localization.localizedStringForId("intro.welcome"));
        setOnTouchListener(this);
    }

    /**
     * Must be set before any touch arrives, because onTouch calls the delegate without a null
     * check.
     */
    public void setDelegate(MainActivity activity) {
        _delegate = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!touched) {
            _delegate.gameroundWelcomeViewTapped(this);
            touched = true;
        }
        // Every touch is consumed, so nothing beneath the overlay receives it.
        return true;
    }
}
