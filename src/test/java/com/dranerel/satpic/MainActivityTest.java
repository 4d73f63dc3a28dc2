/*
 * Checks that each launcher entry starts the expected screen with the entry's label as its action
 * bar title, and that the screen then finishes loading.
 */
package com.dranerel.satpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void startServer() throws Exception {
        StartHost.startServer();
    }

    @Test
    public void launcherOpensEachMapScreenWithItsTitle() throws Exception {
        // Listed in the launcher's order, so reordering MAP_SCREENS or map_titles breaks this
        // test.
        Class<?>[] screens = {MapActivity.class, SnowRainMapActivity.class, TempMapActivity.class, ForecastMapActivity.class};
        String[] titles = {"레이더 · CCTV", "눈/비", "기온", "5시간 강수 예측"};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = StartHost.open(i);
            assertEquals(screens[i], screen.getClass());
            assertEquals(titles[i], screen.getActionBar().getTitle());
            // the map became ready and the screen loaded its frames
            assertTrue(StartHost.idleUntilLoaded(screen));
        }
    }
}
