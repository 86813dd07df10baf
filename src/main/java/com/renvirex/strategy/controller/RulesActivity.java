/*
 * Static rules screen: onCreate fills the title and eight rule texts from localized strings, and
 * the close button finishes the activity.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;

public class RulesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rules);

        ((TextView) findViewById(R.id.rulesTitleTextView)).setText(Localization.localizedStringForId("rules.navigation"));
        ((TextView) findViewById(R.id.rules1TextView)).setText(Localization.localizedStringForId("rules.rule1"));
        ((TextView) findViewById(R.id.rules2TextView)).setText(Localization.localizedStringForId("rules.rule2"));
        ((TextView) findViewById(R.id.rules3TextView)).setText(Localization.localizedStringForId("rules.rule3"));
        ((TextView) findViewById(R.id.rules4TextView)).setText(Localization.localizedStringForId("rules.rule4"));
        ((TextView) findViewById(R.id.rules5TextView)).setText(Localization.localizedStringForId("rules.rule5"));
        ((TextView) findViewById(R.id.rules6TextView)).setText(Localization.localizedStringForId("rules.rule6"));
        ((TextView) findViewById(R.id.rules7TextView)).setText(Localization.localizedStringForId("rules.rule7"));
        ((TextView) findViewById(R.id.rules8TextView)).setText(Localization.localizedStringForId("rules.rule8"));
    }

    @Override
    protected void onResume() {
        // Set on every resume, so code that uses Engine.currentActivity targets this screen while
        // it is in front.
        Engine.currentActivity = this;
        super.onResume();
    }

    /**
     * Public with a single View parameter, the form a layout's onClick attribute requires.
     */
    public void onCloseButton(View view) {
        finish();
    }
}
