/*
 * Opens the screen named by the package's launch intent with that intent, runs its services
 * through ServiceHost, and prints its title, each list row with its description, the track title,
 * the time labels with the seek bar's state, and the visible controls. It then builds the website
 * screen and prints its title and the URL its WebView last loaded. It asserts nothing; all of its
 * output is printed.
 */
package com.ixlerel.dev17601.app165658;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: opens the app's launcher screen under Robolectric as the launcher intent would,
 * with {@link ServiceHost} as Android's service host, and prints what it shows; then opens the
 * website screen and prints the page it loads. Run by the README's start command
 * (`mvn -q test -Dtest=Launcher`); the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceHost host = new ServiceHost(app);
        // The launch intent comes from the manifest's launcher entry, so no screen class is
        // hard-coded here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        host.runServices();

        System.out.println("== " + launch.getComponent().getShortClassName() + " (launcher)");
        System.out.println("toolbar title: " + activity.getTitle());
        RecyclerView rows = activity.findViewById(R.id.recycler);
        AudioListAdapter adapter = (AudioListAdapter) rows.getAdapter();
        // The null check keeps the row loop from failing when the list has no adapter yet.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            AudioItem item = (AudioItem) adapter.getItem(i);
            // Rows are printed numbered from 1, while adapter positions start at 0.
            System.out.println("row " + (i + 1) + ": " + item.title + " — " + item.description);
        }
        System.out.println("track title: " + text(activity, R.id.track_title));
        System.out.println("time: " + text(activity, R.id.time_current) + " / " + text(activity, R.id.time_total)
                + ", seek bar " + (activity.findViewById(R.id.seekbar).isEnabled() ? "enabled" : "disabled"));
        StringBuilder controls = new StringBuilder("controls shown:");
        for (int id : new int[] { R.id.indicator_shuffle, R.id.prev, R.id.play, R.id.pause, R.id.stop, R.id.next, R.id.indicator_repeat }) {
            View control = activity.findViewById(id);
            if (control.getVisibility() == View.VISIBLE) {
                // Prints the id's resource entry name, such as "play", for each control that is
                // visible.
                controls.append(' ').append(activity.getResources().getResourceEntryName(id));
            }
        }
        System.out.println(controls);

        Activity website = Robolectric.buildActivity(Website_1581291818_925622ab0f.class).setup().get();
        System.out.println("== Website_1581291818_925622ab0f");
        System.out.println("toolbar title: " + website.getTitle());
        // Robolectric's WebView records loadUrl calls, so this prints the URL that was asked for
        // rather than a rendered page.
        System.out.println("page: " + shadowOf((WebView) website.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
