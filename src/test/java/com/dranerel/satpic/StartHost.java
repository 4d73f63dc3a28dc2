/*
 * Supplies the steps every test shares, plus one runnable start. startServer must run before open,
 * because PageReader reads satpic.server at each request. open then drives MainActivity as a
 * launcher tap would and builds the screen the tap started; idleUntilLoaded pumps the main looper
 * until ll_loading is GONE; and load chains these steps for one screen class. The start test
 * prints the loaded screen's title, frame count, overlay, label, legend and play control.
 */
package com.dranerel.satpic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.GroundOverlay;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServer;

/**
 * The start. On a device Android's launcher opens MainActivity; here Robolectric is that host. It
 * runs the replacement server on a free loopback port, points the app at it, taps the menu entry
 * named by -Dscreen (radar, snowrain, temp, forecast), waits until that screen has loaded and
 * prints what it shows. The tests share its host part.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHost {
    // In the order of MainActivity's entries.
    static final List<String> SCREENS = Arrays.asList("radar", "snowrain", "temp", "forecast");

    // The frames folder: the device's app data dir, below the working dir here.
    static final File FRAMES_DIR = new File("data/data/com.dranerel.satpic/files");

    /**
     * Null until the first startServer and never stopped, so one server serves the whole run.
     */
    private static HttpServer server;

    // Starts the replacement server once for the whole run and points the app at it.
    static void startServer() throws IOException {
        if (server == null) {
            FRAMES_DIR.mkdirs();
            server = ReplacementServer.start(0);
        }
        // Set on every call, not just the first, to undo an address that a test pointed elsewhere.
        System.setProperty("satpic.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    // Opens MainActivity as the launcher does, taps its entry and returns the screen it starts.
    static Activity open(int position) throws ClassNotFoundException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.getListView();
        // A null view is enough for onListItemClick, which uses only the list and the position.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        // Robolectric records the started intent instead of starting it, so the screen is built by
        // hand below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The class comes from the intent's component, so callers get whatever MainActivity chose.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the lifecycle from create to resume with the intent attached, so the screen
        // reads its title extra as it would on a device.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    // Runs the main looper until the screen's loading view is gone, about 30 s at most.
    static boolean idleUntilLoaded(Activity screen) throws InterruptedException {
        View loading = screen.findViewById(R.id.ll_loading);
        // 1500 rounds of 20 ms give the 30 s bound; each idle runs whatever the screen posted to
        // the main looper in the meantime.
        for (int i = 0; i < 1500 && loading.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // False when the loading view was still shown after the last round.
        return loading.getVisibility() == View.GONE;
    }

    // The tests' start: the screen opened from its menu entry, once it has loaded.
    static <T extends Activity> T load(Class<T> screenClass) throws Exception {
        // A class outside MAP_SCREENS gives -1, which is no list entry.
        Activity screen = open(Arrays.asList(MainActivity.MAP_SCREENS).indexOf(screenClass));
        assertTrue("loading view still shown", idleUntilLoaded(screen));
        return screenClass.cast(screen);
    }

    @Test
    public void start() throws Exception {
        // -Dscreen picks the entry, or radar when unset; a name outside SCREENS gives -1.
        String name = System.getProperty("screen", "radar");
        startServer();
        Activity screen = open(SCREENS.indexOf(name));
        boolean loaded = idleUntilLoaded(screen);

        System.out.println("screen: " + screen.getClass().getSimpleName() + " \"" + screen.getActionBar().getTitle()
                + "\" " + (loaded ? "loaded" : "still loading"));
        System.out.println("frames: " + ((List<?>) screen.getClass().getField("mPicList").get(screen)).size()
                + " in " + FRAMES_DIR);
        // getDeclaredField with setAccessible reads the field whatever its access, while getField
        // above finds public fields only.
        Field overlayField = screen.getClass().getDeclaredField("groundOverlay");
        overlayField.setAccessible(true);
        GroundOverlay overlay = (GroundOverlay) overlayField.get(screen);
        System.out.println("overlay: " + (overlay == null ? "none" : "shown, transparency " + overlay.getTransparency()));
        TextView label = screen.findViewById(R.id.tv_forecast_time);
        // Screens whose layout lacks the label or the legend skip that line, as findViewById then
        // gives null.
        if (label != null) System.out.println("label: " + label.getText());
        ImageView legend = screen.findViewById(R.id.iv_temp_legend);
        if (legend != null) {
            Drawable d = legend.getDrawable();
            System.out.println("legend: " + (d == null ? "none" : d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight()));
        }
        System.out.println("play control: " + (screen.findViewById(R.id.imagePlay).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }
}
