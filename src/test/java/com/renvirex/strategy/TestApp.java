package com.renvirex.strategy;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.renvirex.strategy.controller.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as Android would and plays the web app's part through the
 * native:// bridge, as the start class and the app-level tests need it.
 */
public final class TestApp {
    public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    public final StandInServer server = TestSupport.server();
    public final StandInBillingService billing = new StandInBillingService(Engine.application);
    public MainActivity main;
    public Activity loading;

    /**
     * Binds the billing stand-in as the Play Store would, creates the launcher activity and the
     * loading screen it starts. Background tasks wait until the loading screen is up, as they
     * would behind big map files on a device.
     */
    public TestApp launch() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        shadowOf(Engine.application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BILLING_BIND).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), billing);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                Engine.application.getPackageManager().getLaunchIntentForPackage(Engine.application.getPackageName()));
        main = controller.setup().get();
        loading = next(main);
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        return this;
    }

    /** Launches the app, closes the intro, logs in as the web app does and waits for the town map. */
    public static TestApp loggedIn() {
        TestApp app = new TestApp().launch();
        Activity intro = next(app.loading);
        if (intro != null)
            intro.onBackPressed();
        app.loginAsWebApp();
        TestSupport.waitFor(() -> app.loading.isFinishing() && app.main.findViewById(R.id.townMap).isShown()
                && app.main.findViewById(R.id.townBuildingFlag0).isShown());
        // what the login queued, such as the troop movements, reaches the server before a test clears its requests
        AtomicBoolean drained = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
        TestSupport.waitFor(drained::get);
        return app;
    }

    /** Starts the activity that the given one asked for last, or returns null when it asked for none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            return null;
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the bridge as the web app does: native://command?json=... */
    public void bridge(String command, String json) {
        WebViewClient client = shadowOf(Engine.webView).getWebViewClient();
        client.shouldOverrideUrlLoading(Engine.webView, "native://" + command + "?json="
                + URLEncoder.encode(json, StandardCharsets.UTF_8));
    }

    /** What the web app does from its load to the login of avatar 1 on the stand-in's game server. */
    public void loginAsWebApp() {
        bridge("initialize", "{}");
        bridge("setConfig", "{\"sessionhash\":\"standin-session\"}");
        for (int step = 1; step <= 5; step++)
            bridge("splashScreenInfo", "{\"step\":" + step + ",\"total\":5}");
        bridge("loginAvatar", "{\"gameserver\":\"" + server.getUrl() + "\",\"gameroundId\":1,\"avatar_id\":1,"
                + "\"alliance_id\":3,\"firstLogin\":false,\"happyhour\":{\"endtime\":0}}");
    }

    /** The visible texts of an activity's views, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Draws the activity's window into target/screens/NAME.png and returns the file. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
