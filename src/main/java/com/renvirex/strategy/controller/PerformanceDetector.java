/*
 * Decides whether high-quality graphics are used, with the user's preference taking precedence
 * over detection. detectGraphicsQuality reads the quality setting from the default shared
 * preferences and either fixes the result or runs the automatic checks. highPerformanceMode starts
 * false, and the automatic path never sets it back to false, so a device that fails the checks
 * keeps low quality. isHighPerformanceMode reports false until detectGraphicsQuality has chosen
 * high quality.
 */
package com.renvirex.strategy.controller;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renvirex.strategy.Engine;

// this class is used to detect, if the device is able to handle the high quality graphics. It checks the memory status
// of the device and whether the application is run by a monkey or inside a test harness.
public class PerformanceDetector
{
    // constants
    private static final String TAG = "PerformanceDetector";


    
    
    // variables
    private boolean highPerformanceMode = false;
    
    
    

    // getters/setters and property handling
    public boolean isHighPerformanceMode ()
    {
        return highPerformanceMode;
    }
    
    
    
    
    // public class interface
    
    // try to detect the graphics quality. It might be set by the user in the preferences.
    public void detectGraphicsQuality ()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences (Engine.application);
        // A missing setting defaults to auto, and any value other than low or high also takes the
        // automatic path.
        String qualityMode = preferences.getString ("preferenceQualityMode", "auto");

        switch (qualityMode)
        {
            case "low":
                Log.i (TAG, "The quality mode is set to low quality.");
                highPerformanceMode = false;
                return;

            case "high":
                Log.i (TAG, "The quality mode is set to high quality.");
                highPerformanceMode = true;
                return;

            default:
                Log.i (TAG, "The quality mode will be detected automatically.");
                autoDetect ();
                return;
        }
    }

    
    private void autoDetect ()
    {
        // On problems nothing is assigned, so the flag keeps its current value, which is false on
        // a new instance.
        if (hasPerformanceProblems ())
        {
            Log.w (TAG, "The low quality mode is enabled.");
        }

        else
        {
            Log.i (TAG, "The high quality mode is enabled.");
            highPerformanceMode = true;
        }
    }

    private boolean hasPerformanceProblems ()
    {
        // Memory is checked first; the attachment check only runs when memory looks fine.
        return hasLowMemory() || hasAttachment();
    }

    
    
    
    
    // internal (helper) methods
    
    private boolean hasLowMemory ()
    {
        // When the application or ActivityManager is unavailable, this reports no low memory, so
        // detection can still end in high quality unless the attachment check fires.
        if (Engine.application == null)
        {
            Log.e (TAG, "Memory detection problem. The application is not ready.");
            return false;
        }

        ActivityManager activityManager = (ActivityManager) Engine.application.getSystemService (Context.ACTIVITY_SERVICE);

        if (activityManager == null)
        {
            Log.e (TAG, "Memory detection problem. The ActivityManager is not available.");
            return false;
        }

        // isLowRamDevice needs API 19 (KitKat); older devices go straight to the memory figures.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            if (activityManager.isLowRamDevice ())
            {
                Log.w (TAG, "The device says itself that it is a low memory device.");
                return true;
            }
        }

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo ();
        activityManager.getMemoryInfo (memoryInfo);

        if (memoryInfo.lowMemory)
        {
            Log.w (TAG, "The system says, that it is currently on low memory.");
            return true;
        }

        // totalMem needs API 16 (Jelly Bean) and is only logged, not used in the decision.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            Log.i (TAG, "The total memory is: " + memoryInfo.totalMem);
        }

        Log.i (TAG, "The available memory is: " + memoryInfo.availMem);

        // Checks run in order: the device's low-RAM flag, the system's current low-memory flag,
        // then available memory below the fixed threshold. The first hit returns true.
        if (memoryInfo.availMem < criticalFreeMemorySize ())
        {
            Log.w (TAG, "The free memory is beneath the critical size.");
            return true;
        }

        return false;
    }

    private boolean hasAttachment ()
    {
        // A monkey run or a test harness also counts as a performance problem, which forces low
        // quality in auto mode.
        return ActivityManager.isUserAMonkey () || ActivityManager.isRunningInTestHarness ();
    }

    private long criticalFreeMemorySize ()
    {
        // 750 * 1024 is computed as an int (768,000) and then widened by the 1024L factor, giving
        // 786,432,000 bytes.
        return 750 * 1024 * 1024L; // 750 mb
    }
}
