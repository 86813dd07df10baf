/*
 * Debug screen that shows the current session hash, avatar, game round and alliance ids and lets
 * the user switch the login server from Engine.devServers. Choosing a server reconfigures Engine,
 * opens the loading screen and reloads the main WebView, while a three-finger touch closes the
 * screen.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;

public class DebugActivity
        extends Activity
        implements AdapterView.OnItemSelectedListener {
    /**
     * The spinner reports a selection of position 0 when it is first laid out. This flag makes
     * onItemSelected skip that first call, so only a user's choice switches servers.
     */
    private boolean initializedView = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);


        // Phones are locked to portrait, while tablets keep the default orientation.
        if (!Engine.application.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Spinner spinner = (Spinner)findViewById(R.id.serverspinner);

        ((TextView)this.findViewById(R.id.textSessionhash)).setText(Engine.sessionHash);
        ((TextView)this.findViewById(R.id.textAvatarId)).setText(String.valueOf(Engine.avatarId));
        ((TextView)this.findViewById(R.id.textGameround)).setText(String.valueOf(Engine.gameroundId));
        ((TextView)this.findViewById(R.id.textAlliance)).setText(String.valueOf(Engine.allianceId));

        // The adapter lists the entries in Engine.devServers order, so a spinner position maps
        // straight back to the same list entry in onItemSelected.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, Engine.devServers.toArray(new CharSequence[Engine.devServers.size()]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // An spinner item is auto selected when the view is started
        // This should be prevented
        if ( !this.initializedView) {
            this.initializedView = true;
        } else {
            // select server and dismiss
            Engine.setupLoginserverWithString(Engine.devServers.get(position));

            // Without a main activity the server is switched but this screen stays open. Otherwise
            // LoadingActivity starts with NO_HISTORY, so it leaves no back-stack entry, and
            // without a transition animation.
            if ( Engine.mainActivity != null) {
                Intent intent = new Intent(this, LoadingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                Engine.mainActivity.reloadWebView();
                finish();
            }


        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // ACTION_MASK strips the pointer-index bits, so ACTION_POINTER_DOWN matches any extra
        // finger going down, and the screen closes when the third finger lands.
        int actionCode = action & MotionEvent.ACTION_MASK;

        if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
            int fingerCount = event.getPointerCount();
            if (fingerCount == 3) {
                finish();
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
