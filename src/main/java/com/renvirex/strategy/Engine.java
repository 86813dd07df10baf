/*
 * Keeps the running game's shared state in public static fields that any class reads and writes
 * directly, with no synchronization; ConfigParser fills the server and auth fields, and the
 * session fields follow login. Its few methods turn server strings into URLs, build the sorted
 * flag name list from assets, and finish dialog activities that are tracked on a stack with the
 * newest on top.
 */
package com.renvirex.strategy;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Scroller;

import com.google.gson.Gson;
import com.renvirex.strategy.controller.MainActivity;
import com.renvirex.strategy.model.FortressProfile;
import com.renvirex.strategy.model.HappyHour;
import com.renvirex.strategy.model.Identification;
import com.renvirex.strategy.model.ResourcesInfo;
import com.renvirex.strategy.model.worldmap.Worldmap;
import com.renvirex.strategy.view.GenObjectImages;
import com.renvirex.strategy.view.ResourceImages;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * Global state of the running game, shared by the activities, controllers, requests and parsers.
 */
public class Engine {
    private static final String FLAG_DIR = "style/img/flags";

    /**
     * =========
     *  app
     * =========
     */
    public static StrategyApplication application;
    public static MainActivity mainActivity;
    public static Activity currentActivity;
    /**
     * Dialog activities with the most recent on top; both close methods pop from it.
     */
    public static Stack<Activity> dialogActivityStack = new Stack<>();
    public static Locale locale;
    public static Identification identification;
    public static String buildTarget;
    public static boolean startup = false;
    public static boolean disableBackButton = false;

    /**
     * =========
     *  servers
     * =========
     */
    public static URL loginserver;
    public static URL gameserver;
    /**
     * The configured string as given, kept even when parsing it failed and loginserver is null.
     */
    public static String rawLoginserverURL;
    public static String trackingserver;
    public static List<String> devServers = new ArrayList<>();
    public static boolean authenticate = false;
    public static String requestUsername;
    public static String requestPassword;

    /**
     * =========
     *  session
     * =========
     */
    public static String sessionHash;
    public static boolean isLoggedIn = false;
    public static int gameroundId;
    public static int avatarId;
    public static int allianceId;
    public static double goldToResourceFactor;
    public static ResourcesInfo resourcesInfo = new ResourcesInfo();
    public static FortressProfile selectedFortress;
    public static HappyHour happyHour = new HappyHour();
    /**
     * Empty rather than null before loadFlags has run, so callers can iterate it at once.
     */
    public static String[] flags = new String[0];

    /**
     * =========
     *  world map
     * =========
     */
    public static Worldmap worldmap;
    public static WebView webView;
    public static View toolbar;
    public static Scroller scroller;
    public static float scale = 1.0f;
    public static float density = 1.0f;
    public static int viewWidth;
    public static int viewHeight;
    public static float numberOfXTilesOnScreen;
    public static float numberOfYTilesOnScreen;
    public static boolean useRetinaGraphics = false;
    public static ResourceImages resourceImages;
    public static GenObjectImages genObjectImages;

    /**
     * Built on the first getGson call and reused afterwards.
     */
    private static Gson gson;

    public static Gson getGson() {
        if (gson == null)
            gson = new Gson();
        return gson;
    }

    public static void setupLoginserverWithString(String url) {
        rawLoginserverURL = url;
        loginserver = urlForString(url);
    }

    public static void setupGameserverWithString(String url) {
        gameserver = urlForString(url);
    }

    /**
     * A malformed string is printed and turned into null, so loginserver or gameserver becomes
     * null rather than the setup throwing.
     */
    private static URL urlForString(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The flag names are the png files in the assets' flag folder, without their extension.
     */
    public static void loadFlags() {
        try {
            // Needs application to be set; on IOException flags keeps its previous value.
            String[] files = application.getAssets().list(FLAG_DIR);
            // Sorted so the names come out alphabetical whatever order the asset list returns.
            Arrays.sort(files);
            flags = new String[files.length];
            // replace drops every ".png" in the name, e.g. "de.png" gives "de".
            for (int i = 0; i < files.length; i++)
                flags[i] = files[i].replace(".png", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes every open dialog activity.
     */
    public static void closeDialogStack() {
        // Pops each entry and finishes it even if it is already finishing, so the stack is empty
        // afterwards.
        while (!dialogActivityStack.isEmpty())
            dialogActivityStack.pop().finish();
    }

    /**
     * Finishes the topmost dialog activity. Dialogs that already finished themselves are dropped
     * from the stack on the way.
     */
    public static void closeCurrentDialog() {
        // Example: with B on top already finishing and A below it, B is popped and skipped, then A
        // is popped and finished. If every entry is finishing, the stack ends empty and nothing is
        // finished.
        while (!dialogActivityStack.isEmpty()) {
            Activity activity = dialogActivityStack.pop();
            if (!activity.isFinishing()) {
                activity.finish();
                return;
            }
        }
    }
}
