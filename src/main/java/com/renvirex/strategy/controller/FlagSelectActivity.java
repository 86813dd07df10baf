/*
 * Dialog for choosing a player or alliance flag from a grid of flag images. The "isAlliance"
 * intent extra, false when absent, picks which of the two requests is sent. A tap closes the
 * dialog and starts a background task that sends the change request. Afterwards the task sends a
 * "changeFlag" command with the flag and the alliance choice to the web app. The shared toolbar is
 * hidden while this activity is resumed and shown again when it stops.
 */
package com.renvirex.strategy.controller;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;
import com.renvirex.strategy.webservice.request.ChangeAllianceFlag;
import com.renvirex.strategy.webservice.request.ChangePlayerFlag;

import org.json.JSONException;
import org.json.JSONObject;

public class FlagSelectActivity extends DialogActivity{
    private boolean isAlliance;
    @Override
    protected void onResume() {
        super.onResume();
        Engine.toolbar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Engine.toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent starterIntent = getIntent();
        isAlliance = starterIntent.getBooleanExtra("isAlliance", false);

        setContentView(R.layout.activity_flag_select);

        TextView dialogTitle = findViewById(R.id.titleTextView);
        dialogTitle.setText(Localization.localizedStringForId("flagselect.name"));

        GridView gridView = findViewById(R.id.flags);
        // 64 dp converted to pixels and rounded up, so density 2.625 gives 168. The value is used
        // both as the column width and as the cell size.
        int size = (int) Math.ceil(64 * getResources().getDisplayMetrics().density);
        gridView.setColumnWidth(size);
        gridView.setAdapter(new FlagAdapter(this, size));
        setupClickHandler(gridView);
    }

    private void setupClickHandler(GridView view) {
        if (view != null) {
            view.setOnItemClickListener((parent, view1, position, id) ->
            {
                // The dialog is closed before the request starts; the task does not depend on the
                // activity.
                Engine.closeCurrentDialog();
                // position indexes Engine.flags, the same array the adapter displays, so the
                // tapped cell and the sent flag agree.
                new ChangeFlagTask(Engine.flags[position], isAlliance).execute();
            });
        }
    }

    @Override
    public void onCloseButton(View v){
        Engine.closeCurrentDialog();
    }

    /**
     * Static, so the task holds no reference to the activity that has just been closed; it carries
     * only the flag and the alliance choice.
     */
    private static class ChangeFlagTask extends AsyncTask<Void, Void, Void> {
        private final String flag;
        private final boolean isAlliance;

        private ChangeFlagTask(String flag, boolean isAlliance) {
            this.flag = flag;
            this.isAlliance = isAlliance;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            if(isAlliance){
                ChangeAllianceFlag changeFlag = new ChangeAllianceFlag(flag);
                changeFlag.execute();
            } else {
                ChangePlayerFlag changeFlag = new ChangePlayerFlag(flag);
                changeFlag.execute();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the UI thread after the request's execute has returned; its
            // outcome is not inspected here.
            super.onPostExecute(aVoid);
            try {
                JSONObject jsonParameters = new JSONObject();
                jsonParameters.put("flag", flag);
                jsonParameters.put("alliance", isAlliance);
                // For example, {"flag":"abc","alliance":false}.
                String jsonString = jsonParameters.toString();

                Engine.mainActivity.getWebApp().invokeWebCommmand("changeFlag", jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
