/*
 * Tests the radar and CCTV screen under Robolectric against the replacement server. It checks
 * which frames the screen keeps and shows, its default transparency, which cameras a tap reveals,
 * the video screen an info window opens, and the toasts shown when the CCTV lists fail. A tap is
 * imitated by moving the camera to zoom 10 and calling onMapClick, and each marker is identified
 * by its CctvItemVo tag.
 */
package com.dranerel.satpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.dranerel.satpic.vo.CctvItemVo;
import com.dranerel.satpic.vo.SatPicVo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    @Before
    public void startServer() throws Exception {
        StartHost.startServer();
    }

    @Test
    public void radarKeepsLastTwentyFramesAndShowsNewest() throws Exception {
        MapActivity a = StartHost.load(MapActivity.class);

        assertEquals(20, a.mPicList.size());
        for (SatPicVo vo : a.mPicList) {
            // Every kept frame must have been saved under its storage name.
            assertTrue(new File(StartHost.FRAMES_DIR, vo.getPicname_storage()).exists());
        }
        // the server lists 26 frames 10 minutes apart, oldest first: the kept ones span 190 minutes
        String newest = a.mPicList.get(19).getPicname_storage();
        // 19 gaps of 10 minutes between the first and the twentieth kept frame give 190.
        assertEquals(190, minutes(newest) - minutes(a.mPicList.get(0).getPicname_storage()));
        assertTrue(shadowOf(a.bitmap).getCreatedFromPath().endsWith(newest));
        // The default progress of 6 gives a transparency of 1 - 6/10 = 0.4.
        assertEquals(0.4f, a.groundOverlay.getTransparency(), 1e-6);
        assertEquals(6, a.sbOpacity.getProgress());
        // loading went only after both CCTV lists had reported
        assertEquals(5, a.mCctvList.size());
        assertEquals(5, a.mJejuCctvList.size());
    }

    @Test
    public void tapShowsNearCctvsThinnedAndReplacesEarlierMarkers() throws Exception {
        MapActivity a = StartHost.load(MapActivity.class);

        // 서초 stands within the thinning distance of 양재; 부산 is far from the tap
        tap(a, new LatLng(37.47, 127.04));
        // Only highway cameras stand near this point; the list also fixes their order in
        // mMarkerList.
        assertEquals(Arrays.asList("경부선 양재", "경부선 판교", "영동선 용인"), names(a.mMarkerList));
        // Copied because the next tap changes mMarkerList.
        List<Marker> earlier = new ArrayList<>(a.mMarkerList);

        // A point on Jeju: only Jeju cameras show, and every earlier marker must be hidden.
        tap(a, new LatLng(33.49, 126.52));
        assertEquals(Arrays.asList("연삼로 오라", "1100로 노형", "일주서로 애월", "중정로 서귀포"), names(a.mMarkerList));
        for (Marker marker : earlier) {
            assertFalse(marker.isVisible());
        }
    }

    @Test
    public void infoWindowPlaysHighwayAndJejuCctv() throws Exception {
        MapActivity a = StartHost.load(MapActivity.class);

        tap(a, new LatLng(37.47, 127.04));
        // Opening the first marker must start VideoActivity with the road type in the extras, and
        // for Jeju also with the road section id from the JSON.
        Intent ex = playVideo(a, a.mMarkerList.get(0), "경부선 양재");
        assertEquals("ex", ex.getStringExtra("cctv_type"));

        tap(a, new LatLng(33.49, 126.52));
        Intent jeju = playVideo(a, a.mMarkerList.get(0), "연삼로 오라");
        assertEquals("jeju", jeju.getStringExtra("cctv_type"));
        assertEquals("JJ-0101", jeju.getStringExtra("cctv_road_section_id"));
    }

    @Test
    public void cctvListFailureShowsItsToasts() throws Exception {
        // A server without both CCTV paths makes both list reads fail, and each failure must show
        // its own toast.
        HttpServer noCctv = ReplacementServer.start(0);
        noCctv.removeContext("/cctv/ex");
        noCctv.removeContext("/cctv/jeju");
        System.setProperty("satpic.server", "http://127.0.0.1:" + noCctv.getAddress().getPort());
        try {
            MapActivity a = StartHost.load(MapActivity.class);
            assertTrue(ShadowToast.showedToast("고속도로 CCTV 정보 찾기 실패"));
            assertTrue(ShadowToast.showedToast("제주 CCTV 정보 찾기 실패"));
            // The frames still load even though both lists failed.
            assertNotNull(a.groundOverlay);
        } finally {
            noCctv.stop(0);
        }
    }

    // A tap on the map at zoom 10, where markers closer than about 4 km are thinned.
    private static void tap(MapActivity a, LatLng point) {
        // The camera moves first so that the click sees zoom 10 when it thins the markers.
        a.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 10));
        a.onMapClick(point);
    }

    private static Intent playVideo(MapActivity a, Marker marker, String name) {
        a.onInfoWindowClick(marker);
        // Robolectric records the started intent instead of starting it, so a VideoActivity is
        // built here from that intent.
        Intent intent = shadowOf(a).getNextStartedActivity();
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        assertEquals(name, video.getActionBar().getTitle());
        ShadowVideoView view = shadowOf((VideoView) video.findViewById(R.id.vv_cctv));
        // The played URI must be the tagged camera's URL, and onCreate must have started playback.
        assertEquals(((CctvItemVo) marker.getTag()).getCctvUrl(), view.getVideoURIString());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        return intent;
    }

    private static List<String> names(List<Marker> markers) {
        List<String> names = new ArrayList<>();
        for (Marker marker : markers) {
            names.add(((CctvItemVo) marker.getTag()).getCctvName());
        }
        return names;
    }

    // A frame's time in minutes, from its name "radar_yyyyMMddHHmm.png".
    private static long minutes(String name) throws Exception {
        // Characters 6 to 17 are the 12 digits after "radar_"; dividing the epoch milliseconds by
        // 60000 gives whole minutes.
        return new SimpleDateFormat("yyyyMMddHHmm").parse(name.substring(6, 18)).getTime() / 60000;
    }
}
