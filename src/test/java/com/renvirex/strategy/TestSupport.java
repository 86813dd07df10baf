package com.renvirex.strategy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.fail;

/** What the tests share: the stand-in server, waiting on the main looper, local broadcasts. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts (or returns) the stand-in server and trusts its certificate. */
    public static StandInServer server() {
        StandInServer server = StandInServer.start();
        StandInServer.trustStandIn();
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    /** Collects the local broadcasts of one action from now on. */
    public static List<Intent> broadcasts(String action) {
        List<Intent> received = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(Engine.application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    /** Whether a timer was cancelled: a cancelled one takes no new task. */
    public static boolean cancelled(Timer timer) {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /** The receivers of one action that the process-wide manager holds. */
    public static List<BroadcastReceiver> receivers(String action) {
        Map<String, List<?>> actions = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(Engine.application), "mActions");
        List<BroadcastReceiver> receivers = new ArrayList<>();
        for (Object record : actions.getOrDefault(action, List.of()))
            receivers.add(ReflectionHelpers.getField(record, "receiver"));
        return receivers;
    }
}
