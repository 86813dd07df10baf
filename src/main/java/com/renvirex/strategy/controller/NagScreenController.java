/*
 * Schedules promotional overlays ("nag screens") from JSON lists, which arrive as local broadcasts
 * with identifier "nagScreenList" or as a JSON array string. Each new list clears the stored
 * screens and cancels pending timers, then gives every entry its own timer set to its delay in
 * seconds. When a timer fires, the overlay view is inflated and filled, and it is added to the
 * main activity's mainLayout on the UI thread. Images load in a background task. Buttons and
 * background taps report confirmation or closing to the server in background tasks and remove the
 * view. init registers the receiver and unregisterReceiver removes it.
 */
package com.renvirex.strategy.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;
import com.renvirex.strategy.model.NagScreen;
import com.renvirex.strategy.webservice.request.TrackNagScreenClosing;
import com.renvirex.strategy.webservice.request.TrackNagScreenConfirmation;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NagScreenController {
    private static final String TAG = "NagScreenController";

    /**
     * The screens and their timers are only ever cleared together, in removeExistingNagScreens.
     */
    private final ArrayList<NagScreen> nagScreens = new ArrayList<>();
    private final ArrayList<Timer> timers = new ArrayList<>();
    private BroadcastReceiver broadcastReceiver;

    public void init() {
        registerForClientMessageReceivedNotification();
    }

    private void registerForClientMessageReceivedNotification() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent's "json" extra carries the whole client message as a string.
                String jsonMessage = intent.getStringExtra("json");
                clientMessageReceived(jsonMessage);
            }
        };

        // Registered with LocalBroadcastManager, so only in-process broadcasts with action
        // "client-message-received" reach it.
        LocalBroadcastManager.getInstance(Engine.application).registerReceiver(broadcastReceiver, new IntentFilter("client-message-received"));
    }

    /**
     * Undoes the registration of init; MainActivity calls it when it is destroyed.
     */
    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(Engine.application).unregisterReceiver(broadcastReceiver);
    }

    private void clientMessageReceived(String jsonString) {
        try {
            // A malformed message, or one missing "identifier" or "result", is printed and
            // ignored, leaving the current screens and timers untouched.
            JSONObject json = new JSONObject(jsonString);
            String identifier = json.getString("identifier");

            // Messages with any other identifier are ignored.
            if (identifier.equals("nagScreenList")) {
                setupNagScreensWithJsonArray(json.getJSONArray("result"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupNagScreensWithJsonArray(JSONArray jsonArray) {
        // Old screens and timers are cleared first so they cannot fire. Timers are created only
        // after the whole new list is parsed.
        removeExistingNagScreens();
        addNagScreensFromJsonArray(jsonArray);
        setTimersForNagScreens();
    }

    public void setupNagScreensWithJsonString(String jsonString) {
        JSONArray jsonArray = nagScreenJsonArrayFromJsonString(jsonString);

        // If parsing fails, null comes back and the current schedule is left as it is.
        if (jsonArray != null) {
            setupNagScreensWithJsonArray(jsonArray);
        }
    }

    private JSONArray nagScreenJsonArrayFromJsonString(String jsonString) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    private void removeExistingNagScreens() {
        nagScreens.clear();

        for (Timer timer : timers) {
            timer.cancel();
        }

        timers.clear();
    }

    /**
     * A missing or mistyped field aborts the loop, but entries parsed before it stay in the list
     * and still get timers. If the third of five entries lacks "delay", only the first two are
     * scheduled.
     */
    private void addNagScreensFromJsonArray(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject nagScreenJson = jsonArray.getJSONObject(i);

                JSONObject linkJson = nagScreenJson.getJSONObject("link");

                String identifier = nagScreenJson.getString("id");
                String title = nagScreenJson.getString("title");
                String text = nagScreenJson.getString("text");
                String imageUrl = nagScreenJson.getString("image");
                String linkLabel = linkJson.getString("label");

                String linkType = linkJson.getString("type");
                String linkUrl = linkJson.getString("target");

                int delay = nagScreenJson.getInt("delay"); // seconds

                NagScreen nagScreen = new NagScreen(identifier, title, text, imageUrl, linkLabel, linkType, linkUrl, delay);
                nagScreens.add(nagScreen);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setTimersForNagScreens() {
        // Reverses the stored list in place, so timers are created from the last JSON entry to the
        // first.
        Collections.reverse(nagScreens);
        for (NagScreen nagScreen : nagScreens) {
            addTimerForNagScreen(nagScreen);
        }
    }

    private void addTimerForNagScreen(final NagScreen nagScreen) {
        // Each screen gets its own Timer, and so its own thread. The timer is cancelled after it
        // fires so that thread ends.
        Timer timer = new Timer();
        // keep the timer so that it can be cancelled when a new list arrives
        timers.add(timer);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread. Only adding the view is posted to the UI thread.
                delayReached(nagScreen);
                timer.cancel();
            }
        }, nagScreen.getDelay() * 1000);
    }

    private void delayReached(NagScreen nagScreen) {
        View nagScreenView = createNagScreenView();
        setNagScreenContent(nagScreen, nagScreenView);
        showNagScreenView(nagScreenView);
    }

    private View createNagScreenView() {
        LayoutInflater inflater = (LayoutInflater) Engine.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout params of the XML root are not applied until the view is
        // added to mainLayout.
        return inflater.inflate(R.layout.nag_screen, null);
    }

    private void setNagScreenContent(final NagScreen nagScreen, final View nagScreenView) {
        // Title
        TextView nagScreenTitle = nagScreenView.findViewById(R.id.nagScreenTitle);
        nagScreenTitle.setText(nagScreen.getTitle());

        // Image
        ImageView nagScreenImage = nagScreenView.findViewById(R.id.nagScreenImageView);
        // The image loads asynchronously, so the overlay can appear before its picture arrives.
        new LoadImageTask(nagScreen.getImageUrl(), nagScreenImage).execute();

        // Text
        TextView nagScreenText = nagScreenView.findViewById(R.id.nagScreenTextView);
        nagScreenText.setText(nagScreen.getText());
        // Lets text longer than the view scroll inside it.
        nagScreenText.setMovementMethod(new ScrollingMovementMethod());

        // Link Button
        Button nagScreenLinkButton = nagScreenView.findViewById(R.id.nagScreenLinkButton);
        nagScreenLinkButton.setText(nagScreen.getLinkText());
        // The confirmation is tracked first, then the link target is opened and the overlay is
        // removed.
        nagScreenLinkButton.setOnClickListener(v -> {
            trackConfirmationButtonForNagScreenIdentifier(nagScreen.getIdentifier());
            openLinkForNagScreen(nagScreen, nagScreenView);
            removeNagScreenView(nagScreenView);
        });

        // Close button
        ImageButton nagScreenCloseButton = nagScreenView.findViewById(R.id.nagScreenCloseButton);
        nagScreenCloseButton.setOnClickListener(v -> {
            trackClosingButtonForNagScreenIdentifier(nagScreen.getIdentifier());
            removeNagScreenView(nagScreenView);
        });

        // tap somewhere
        nagScreenView.setClickable(true);
        nagScreenView.setOnClickListener(v -> {
            trackClosingButtonForNagScreenIdentifier(nagScreen.getIdentifier());
            removeNagScreenView(nagScreenView);
        });
    }

    private void trackConfirmationButtonForNagScreenIdentifier(String nagScreenIdentifier) {
        new TrackNagscreenTask(nagScreenIdentifier, true).execute();
    }

    private void trackClosingButtonForNagScreenIdentifier(String nagScreenIdentifier) {
        new TrackNagscreenTask(nagScreenIdentifier, false).execute();
    }

    private void openLinkForNagScreen(NagScreen nagScreen, View nagScreenView) {
        // Any link type other than INTERNAL opens the target URL through an ACTION_VIEW intent.
        switch (nagScreen.getLinkType()) {
            case INTERNAL:
                // Internal targets "noaction", "lottery" and "shop" map to fixed actions. Any
                // other value is shown as a URL in the in-app web dialog.
                switch (nagScreen.getLinkUrl()) {
                    case "noaction":
                        removeNagScreenView(nagScreenView);
                        break;
                    case "lottery":
                        Engine.mainActivity.showLottery();
                        break;
                    case "shop":
                        Engine.mainActivity.getShopController().showPayment();
                        break;
                    default:
                        Engine.mainActivity.getWebApp().showWebDialog(nagScreen.getLinkUrl(), null);
                        break;
                }
                break;
            default:
                Intent externalLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(nagScreen.getLinkUrl()));
                Engine.mainActivity.startActivity(externalLinkIntent);
                break;
        }
    }

    private void removeNagScreenView(final View nagScreenView) {
        // Removal runs on the UI thread through runOnUiThread, like showNagScreenView, which is
        // reached from a timer thread.
        Engine.mainActivity.runOnUiThread(() -> ((ViewGroup) Engine.mainActivity.findViewById(R.id.mainLayout)).removeView(nagScreenView));
    }

    private void showNagScreenView(final View nagScreenView) {
        Engine.mainActivity.runOnUiThread(() -> ((ViewGroup) Engine.mainActivity.findViewById(R.id.mainLayout)).addView(nagScreenView));
    }

    /**
     * Holds the ImageView weakly so a removed overlay can be collected. If the view is gone or the
     * download failed, nothing is set.
     */
    private static class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        private final String imageUrl;
        private final WeakReference<ImageView> imageView;

        LoadImageTask(String imageUrl, ImageView imageView) {
            this.imageUrl = imageUrl;
            this.imageView = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loadBitmapFromInternet(imageUrl);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && imageView.get() != null) {
                imageView.get().setImageBitmap(bitmap);
            }
            super.onPostExecute(bitmap);
        }

        private Bitmap loadBitmapFromInternet(String url) {
            try {
                URL newurl = new URL(url);
                HttpURLConnection httpConnection = (HttpURLConnection) newurl.openConnection();
                // Sends the platform's default user agent from the http.agent system property.
                httpConnection.setRequestProperty("User-Agent", System.getProperties().getProperty("http.agent"));
                httpConnection.setRequestMethod("GET");
                httpConnection.setDoInput(true);
                httpConnection.setRequestProperty("Connection", "Keep-Alive");
                httpConnection.connect();

                // The try-with-resources closes the stream, and finally disconnects even if
                // decoding fails. decodeStream gives null for data that is not an image.
                try (InputStream inputStream = httpConnection.getInputStream()) {
                    return BitmapFactory.decodeStream(inputStream);
                } finally {
                    httpConnection.disconnect();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "Error: " + e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, "Error: " + e.getMessage());
            }

            return null;
        }
    }

    /**
     * Reports an overlay interaction without waiting for a result. The confirmed flag chooses the
     * confirmation request over the closing request.
     */
    private static class TrackNagscreenTask extends AsyncTask<Void, Void, Void> {

        private final boolean confirmed;
        private final String identifier;

        TrackNagscreenTask(String identifier, boolean confirmed) {
            this.confirmed = confirmed;
            this.identifier = identifier;
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (confirmed) {
                new TrackNagScreenConfirmation(identifier).execute();
            } else {
                new TrackNagScreenClosing(identifier).execute();
            }

            return null;
        }
    }
}
