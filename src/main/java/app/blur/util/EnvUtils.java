/*
 * One call, best made early at startup, replaces the process-wide StrictMode VM policy with one
 * built with no detections, so every VM check is off, not only the file Uri one.
 */
package app.blur.util;

import android.os.StrictMode;

/**
 * Prepares the process for the editor's file sharing: the editor hands saved pictures to other
 * apps as file:// Uris, which StrictMode's VM policy would reject from Android 7 on. The VM
 * policy is reset to one without that check.
 */
public class EnvUtils {

    public static void init() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
