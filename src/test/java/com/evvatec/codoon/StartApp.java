/*
 * Starts the API server, resolves the launch intent to an activity class by name, builds that
 * activity through its full setup, and then walks its window's view tree depth-first with print.
 * The server is stopped in a finally block, so it is stopped even when the activity fails to
 * build.
 */
package com.evvatec.codoon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webapi.ApiServer;

/**
 * The start command (see README): opens the launcher activity of the manifest under Robolectric,
 * with the web API stand-in serving behind it, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        ApiServer api = ApiServer.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The package manager gives null when the manifest declares no launcher activity, and
            // the next statement would then fail with a NullPointerException.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> screen =
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // Robolectric's setup() moves the activity through create, start, post-create, resume
            // and visible, so the views hold what the user would first see.
            Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
            System.out.println("== " + screen.getSimpleName());
            print(activity.getWindow().getDecorView());
        } finally {
            api.stop();
        }
    }

    private static void print(View view) {
        // Returning here skips the whole subtree, because children are reached only through this
        // recursion.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is tested before TextView because it is a TextView too; otherwise a field would
        // print without its hint.
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
