/*
 * Runs the forecast, snow/rain and temperature screens under Robolectric against the replacement
 * server, opening each one from the launcher list through StartHost. The checks cover the frame
 * count, whether the overlay bitmap comes from the last frame's file, the transparency, the
 * forecast label, the temperature legend, playback, the back key, and failures of the list or of a
 * frame download.
 */
package com.dranerel.satpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.dranerel.satpic.vo.SatPicVo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class FrameMapsTest {
    @Before
    public void startServer() throws Exception {
        // Also points satpic.server back at the shared server, undoing any refused or broken
        // address an earlier test left.
        StartHost.startServer();
    }

    @Test
    public void forecastShowsFiveHoursLater() throws Exception {
        ForecastMapActivity a = StartHost.load(ForecastMapActivity.class);

        assertEquals(30, a.mPicList.size());
        // The label below matches getTimeBrief(300): 300 minutes is 5 hours and 0 minutes, and the
        // zero part is dropped.
        assertTrue(a.mPicList.get(29).getPicname_storage().endsWith("_300.png"));
        assertShowsLast(a.bitmap, a.mPicList);
        assertEquals("5시간 후", a.tvForecastTime.getText().toString());
        // Transparency is 1 - progress / 10, as seekBarSetsTransparency shows, so the default
        // progress of 5 gives 0.5.
        assertEquals(0.5f, a.groundOverlay.getTransparency(), 1e-6);
    }

    @Test
    public void snowRainShowsItsLastFrame() throws Exception {
        SnowRainMapActivity a = StartHost.load(SnowRainMapActivity.class);

        assertEquals(10, a.mPicList.size());
        assertShowsLast(a.bitmap, a.mPicList);
        assertEquals(0.5f, a.groundOverlay.getTransparency(), 1e-6);
    }

    @Test
    public void temperatureShowsLastFrameAndItsLegend() throws Exception {
        TempMapActivity a = StartHost.load(TempMapActivity.class);

        assertEquals(12, a.mPicList.size());
        assertShowsLast(a.bitmap, a.mPicList);
        // The legend is a 30 by 476 cut of the frame; cropBitmapGivesNoLegendOutsideTheFrame tests
        // the same size at x 460.
        Bitmap legend = ((BitmapDrawable) a.ivTempLegend.getDrawable()).getBitmap();
        assertEquals(30, legend.getWidth());
        assertEquals(476, legend.getHeight());
    }

    @Test
    public void playbackStepsThroughFramesToTheLast() throws Exception {
        ForecastMapActivity a = StartHost.load(ForecastMapActivity.class);

        a.imagePlay.performClick();
        assertEquals(R.drawable.playwait96, resourceOf(a.imagePlay));
        Set<String> labels = new HashSet<>();
        // At most 1000 rounds of 20 ms, about 20 s. Each idle runs the frame steps posted to the
        // main looper, and the loop stops once isPlay turns false.
        for (int i = 0; i < 1000 && a.isPlay; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            labels.add(a.tvForecastTime.getText().toString());
        }
        // A last idle runs what the final step posted before the checks below.
        shadowOf(Looper.getMainLooper()).idle();

        // Labels are only sampled, so two leads are checked: 10 and 90 minutes, and 90 gives 1시간
        // 30분 후.
        assertTrue(labels.contains("10분 후"));
        assertTrue(labels.contains("1시간 30분 후"));
        assertEquals("5시간 후", a.tvForecastTime.getText().toString());
        assertShowsLast(a.bitmap, a.mPicList);
        assertEquals(R.drawable.playon96, resourceOf(a.imagePlay));
    }

    @Test
    public void seekBarSetsTransparency() throws Exception {
        SnowRainMapActivity a = StartHost.load(SnowRainMapActivity.class);

        assertEquals(5, a.sbOpacity.getProgress());
        // 8 gives 1 - 0.8 = 0.2, and 0 gives 1, which is fully transparent.
        a.sbOpacity.setProgress(8);
        assertEquals(0.2f, a.groundOverlay.getTransparency(), 1e-6);
        a.sbOpacity.setProgress(0);
        assertEquals(1f, a.groundOverlay.getTransparency(), 1e-6);
    }

    @Test
    public void backStopsPlaybackAndCloses() throws Exception {
        TempMapActivity a = StartHost.load(TempMapActivity.class);

        a.imagePlay.performClick();
        assertTrue(a.isPlay);
        // One call both clears isPlay and starts finishing the activity.
        a.onBackPressed();
        assertFalse(a.isPlay);
        assertTrue(a.isFinishing());
    }

    @Test
    public void listFailureShowsInternetErrorAndEndsLoading() throws Exception {
        // Binding port 0 and closing it at once leaves a loopback port that nothing listens on, so
        // every request is refused.
        ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty("satpic.server", "http://127.0.0.1:" + closed.getLocalPort());
        // All four screens, the radar one included, must still hide the loading view and show the
        // connection toast.
        for (int i = 0; i < MainActivity.MAP_SCREENS.length; i++) {
            // Clears the previous screen's toast so the check below sees only this one's.
            ShadowToast.reset();
            assertTrue(StartHost.idleUntilLoaded(StartHost.open(i)));
            assertEquals("인터넷 연결을 확인해 주세요", ShadowToast.getTextOfLatestToast());
        }
    }

    // The older frames are on disk from a run before; the newest breaks off mid-download.
    @Test
    public void brokenNewestFrameLeavesNoFileAndOlderFramesPlay() throws Exception {
        // As on a device, a missing frame decodes to no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // A second server on a free port whose /img/ path answers 200, writes 100 bytes and then
        // throws, so each image body is cut short.
        HttpServer broken = ReplacementServer.start(0);
        broken.removeContext("/img/");
        broken.createContext("/img/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[100]);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        try {
            for (int i = 0; i < MainActivity.MAP_SCREENS.length; i++) {
                // Resets the address to the good server, so this first open stores every frame in
                // FRAMES_DIR.
                StartHost.startServer();
                Activity a = StartHost.open(i);
                assertTrue(StartHost.idleUntilLoaded(a));
                List<?> frames = (List<?>) a.getClass().getField("mPicList").get(a);
                File newest = new File(StartHost.FRAMES_DIR, ((SatPicVo) frames.get(frames.size() - 1)).getPicname_storage());
                // With its file gone, the newest frame must be fetched again on the next open.
                assertTrue(newest.delete());

                // Only /img/ differs on this server, so the lists still load and only the download
                // breaks.
                System.setProperty("satpic.server", "http://127.0.0.1:" + broken.getAddress().getPort());
                a = StartHost.open(i);
                assertTrue(StartHost.idleUntilLoaded(a));
                // The cut-off download must leave no partial file behind.
                assertFalse(newest.exists());
                a.findViewById(R.id.imagePlay).performClick();
                // 400 ms and one idle let playback step over the older frames; the back key then
                // stops it before the next screen.
                Thread.sleep(400);
                shadowOf(Looper.getMainLooper()).idle();
                a.onBackPressed();
            }
        } finally {
            broken.stop(0);
        }
    }

    @Test
    public void timeBriefSkipsZeroParts() {
        ForecastMapActivity a = Robolectric.buildActivity(ForecastMapActivity.class).get();

        // A zero part is left out: 0 gives an empty label, and 60 gives 1시간 후, not 1시간 0분 후.
        assertEquals("", a.getTimeBrief(0));
        assertEquals("1분 후", a.getTimeBrief(1));
        assertEquals("1시간 후", a.getTimeBrief(60));
        assertEquals("1시간 30분 후", a.getTimeBrief(90));
    }

    @Test
    public void cropBitmapGivesNoLegendOutsideTheFrame() {
        // A 30 by 476 cut at x 460 needs a frame at least 490 wide and 476 tall, so null, a
        // 489-wide frame and a 475-tall frame all give null.
        assertNull(TempMapActivity.cropBitmap(null, 460, 0, 30, 476));
        assertNull(TempMapActivity.cropBitmap(Bitmap.createBitmap(489, 476, Bitmap.Config.ARGB_8888), 460, 0, 30, 476));
        assertNull(TempMapActivity.cropBitmap(Bitmap.createBitmap(490, 475, Bitmap.Config.ARGB_8888), 460, 0, 30, 476));
    }

    // The overlay's bitmap was read from the last frame's file.
    private static void assertShowsLast(Bitmap shown, ArrayList<SatPicVo> frames) {
        String last = frames.get(frames.size() - 1).getPicname_storage();
        // getCreatedFromPath is the file the bitmap was decoded from; the leading slash keeps a
        // longer name that ends the same way from matching.
        assertTrue(shadowOf(shown).getCreatedFromPath().endsWith("/" + last));
    }

    private static int resourceOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
