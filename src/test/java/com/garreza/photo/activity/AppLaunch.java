/*
 * Boots the app under Robolectric from its own launch intent and dumps the visible view tree to
 * standard output. A local ConfigServer is started first, on the port of
 * R.string.config_server_url. The launcher activity is then found through the package manager and
 * run through setup, and a wait loop gives the start-up config time to arrive before the tree is
 * printed.
 */
package com.garreza.photo.activity;

import static com.garreza.photo.activity.TestPhotos.idle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import beautyroom.easy.blur.photo.auto.background.R;
import server.ConfigServer;


/** Starts the app in its host (Robolectric) the way a launcher does, and prints what its first screen holds. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {
    @Test
    public void start() throws Exception {
        // the stand-in of the app's server first (stubs/server), where R.string.config_server_url points
        ConfigServer.start(Uri.parse(ApplicationProvider.getApplicationContext().getString(R.string.config_server_url)).getPort());
        String pkg = ApplicationProvider.getApplicationContext().getPackageName();
        Intent launch = ApplicationProvider.getApplicationContext().getPackageManager().getLaunchIntentForPackage(pkg);
        // The class name comes from the launcher entry the package manager reports, so renaming
        // the first screen needs no change here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // let the start-up config arrive (about two seconds)
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            idle();
        }
        System.out.println("Started " + launcher.getName());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException generatedId) {
            // ids made in code have no resource name
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Prints one line per view, indented two spaces per level: the class name such as
        // FrameLayout, then #name for resource ids, then quoted text for TextViews.
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
