/*
 * Shows a map with a weather radar image laid over it and CCTV markers near wherever the user
 * taps. onMapReady starts two background threads that fetch the CCTV lists and a third that
 * fetches the radar image list, keeps its last 20 entries and starts one download thread per
 * image. Every thread reports to the main-thread handler, which counts both counters down; when
 * both reach zero it adds the ground overlay and shows the controls. The play button starts a
 * thread that steps picIndex and asks the handler to swap the overlay image. Tapping an info
 * window opens VideoActivity with that camera's data.
 */
package com.dranerel.satpic;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.dranerel.satpic.helper.ADHelper;
import com.dranerel.satpic.helper.JejuCctvOpenApiHelper;
import com.dranerel.satpic.helper.RadarVideoCrawlingHelper;
import com.dranerel.satpic.helper.RealtimecctvCrawlingHelper;
import com.dranerel.satpic.vo.CctvItemVo;
import com.dranerel.satpic.vo.SatPicVo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MapActivity extends FragmentActivity implements
        OnMapReadyCallback,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnInfoWindowCloseListener{

    /**
     * Null until onMapReady runs; everything that adds markers or overlays runs after that.
     */
    GoogleMap mMap;
    /**
     * Null until the handler's completion block adds it, so the seek bar and frame playback check
     * for null first.
     */
    GroundOverlay groundOverlay = null;

    /**
     * Holds the most recently decoded frame, replaced on every message 2 and in the completion
     * block.
     */
    Bitmap bitmap;

    public ArrayList<SatPicVo> mPicList;    // 레이더 사진 저장하는 리스트
    
    /**
     * Written by the playback thread just before it sends message 2, and read by the handler to
     * choose the frame file.
     */
    private int picIndex = 0;

    /**
     * Blocks a second playback thread while one runs; clearing it from onBackPressed makes the
     * running loop break early.
     */
    boolean isPlay;

    ImageView imagePlay;
    ImageView ivLoading;
    SeekBar sbOpacity;

    CardView cvHead;
    LinearLayout llLoading;

    /**
     * -1 means the count is not set yet, so the handler's completion check cannot pass before
     * getRadarPictureList sets the real image count.
     */
    public int mThreadCount = -1;
    /**
     * Set to 2 in onMapReady, one for each CCTV list thread.
     */
    int mCctvThreadCount = -1;

    ArrayList<CctvItemVo> mCctvList = new ArrayList<>();   // 고속도로 CCTV 리스트
    ArrayList<CctvItemVo> mJejuCctvList = new ArrayList<>(); // 제주 CCTV 리스트
    /**
     * Rebuilt on each map tap by getNearCctvList and read by isAcceptable while it is being
     * filled.
     */
    public ArrayList<CctvItemVo> selectCctvList;    // 지도에 현재 노출되는 CCTV 리스트
    /**
     * Each marker added by addMarker, kept so the next tap can remove them from the map.
     */
    public ArrayList<Marker> mMarkerList;   // 마커들을 담고있는 리스트

    /**
     * Number of newest radar images kept for playback; at 300 ms per frame, 20 frames take about 6
     * seconds.
     */
    private static int MAX_SHOW_PIC_QTY = 20;

    static double DIVIDE_CONST = 13;    // 마커 겹치지 않게 check하는 나누기 변수 ( 낮으면 마커가 적음 )
    static double KILOMETER_FOR = 0.0103306148; // 거리 계산에 쓰는 근삿값
    /**
     * Created during activity construction, so messages run on the main thread. The counters are
     * only changed here, and the overlay and views are touched only here. Codes: 1 and -1 mean one
     * image finished or failed, 1001 and -1001 mean one CCTV list finished or failed, 2 means show
     * frame picIndex, and -3 shows the network error toast and ends the loading view.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                mThreadCount--;
            }else if(msg.what == 2){
                // The file was saved by saveBitmap under getPicname_storage, so this decodes from
                // local storage, not the network.
                bitmap = openBitmap(mPicList.get(picIndex).getPicname_storage());
                if(bitmap != null && groundOverlay != null){
                    groundOverlay.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));
                }

                // On the last frame the play icon comes back, replacing the waiting icon set when
                // playback started.
                if(picIndex == mPicList.size()-1){
                    imagePlay.setImageResource(R.drawable.playon96);
                }

            }else if(msg.what == -1){
                mThreadCount--;

            }else if(msg.what == -3){
                Toast.makeText(MapActivity.this, getString(R.string.msg_err_internet), Toast.LENGTH_SHORT).show();
                llLoading.setVisibility(View.GONE);

            }else if(msg.what == 1001){
                mCctvThreadCount--;
            }else if(msg.what == -1001){
                mCctvThreadCount--;
            }

            // Both counters are reset to -1 so this block runs only once; later messages such as
            // message 2 during playback then cannot add a second overlay.
            if(mThreadCount == 0 && mCctvThreadCount == 0) {
                mThreadCount = -1;
                mCctvThreadCount = -1;
                imagePlay.setVisibility(View.VISIBLE);
                cvHead.setVisibility(View.VISIBLE);

                // The radar image is stretched to fit these two corners: south-west at 30.69,
                // 121.36 and north-east at 40.29, 132.38.
                LatLngBounds mEarthBounds = new LatLngBounds(new LatLng(30.69146, 121.355590), new LatLng(40.29043, 132.38215));
                // GroundOverlay

                if(mPicList.size()>0){
                    // Starts on the last image in the list, which is also the frame playback ends
                    // on.
                    int radar_pic_index = mPicList.size() - 1;
                    bitmap = openBitmap(mPicList.get(radar_pic_index).getPicname_storage());
                    if (bitmap != null) {
                        // Starts at 0.4 transparency, the same value the seek bar gives at
                        // progress 6.
                        GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions().image(BitmapDescriptorFactory.fromBitmap(bitmap))
                                .transparency(0.4f)
                                .positionFromBounds(mEarthBounds);

                        groundOverlayOptions.anchor(0.5f, 0.5f);
                        groundOverlayOptions.bearing(0.0f);

                        // The overlay is created once here; later frames only replace its image
                        // through setImage.
                        groundOverlay = mMap.addGroundOverlay(groundOverlayOptions);
                        groundOverlay.setClickable(false);
                    }
                }

                // An empty list means either the fetch threw (message -1001) or it returned no
                // cameras; both end up here.
                if(mCctvList.size() == 0){
                    Toast.makeText(MapActivity.this, "고속도로 CCTV 정보 찾기 실패", Toast.LENGTH_SHORT).show();
                }
                if(mJejuCctvList.size() == 0){
                    Toast.makeText(MapActivity.this, "제주 CCTV 정보 찾기 실패", Toast.LENGTH_SHORT).show();
                }
                llLoading.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        isPlay = false;
        ADHelper.initMobileAds(this);
        ADHelper.settingAdEx(this);
        ADHelper.loadAdMobInterstitialAd(this);
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getIntent().getStringExtra("title"));
        }
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);
        // Loading starts only in onMapReady, so nothing is fetched until the map is ready.
        mapFragment.getMapAsync(this);

        llLoading = findViewById(R.id.ll_loading);

        cvHead = findViewById(R.id.cv_head);
        mPicList = new ArrayList<>();
        selectCctvList = new ArrayList<>();
        mMarkerList = new ArrayList<>();

        imagePlay = findViewById(R.id.imagePlay);
        imagePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPlay) return;

                // Shows a waiting icon until message 2 reaches the last frame and restores the
                // play icon.
                imagePlay.setImageResource(R.drawable.playwait96);
                if(mPicList.size()>0){

                    isPlay = true;

                    new Thread(){
                        public void run(){
                            // With 20 frames at 300 ms each, a full pass takes about 6 seconds.
                            for(int i=0;i<mPicList.size();i++){
                                try{
                                    // Checked before every frame so a back press stops playback
                                    // within one step.
                                    if(!isPlay) break;

                                    Thread.sleep(300);

                                    // picIndex must be set before the message is sent, because the
                                    // handler reads it, not a message argument.
                                    picIndex = i;
                                    handler.sendEmptyMessage(2);
                                }catch (Exception e){
                                    // nothing.
                                }
                            }
                            // Cleared after the loop, whether it finished or broke early, so the
                            // button works again.
                            isPlay = false;

                        }
                    }.start();
                }
            }
        });

        sbOpacity = findViewById(R.id.sb_opacity);
        sbOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(seekBar != null){
                    if(groundOverlay != null){
                        // Transparency is 1 minus progress divided by 10; progress 6 gives 0.4 and
                        // progress 10 gives 0, an opaque overlay.
                        groundOverlay.setTransparency(1f - (((float) seekBar.getProgress() )/ 10));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The activity itself is the map's listener for marker, map, camera-idle and info-window
        // events.
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnCameraIdleListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnInfoWindowCloseListener(this);


        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(false);       // 회전 제스쳐 막기
        mMap.getUiSettings().setTiltGesturesEnabled(false); // 3D 제스쳐 (기울기)

        LatLng destination = new LatLng(37.400, 127.21);
        // Opens centered on 37.4, 127.21 at zoom 5.5, within the 4.5 to 15 zoom limits set below.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(destination, 5.5f));

        mMap.setMaxZoomPreference(15f);
        mMap.setMinZoomPreference(4.5f);

        ivLoading = findViewById(R.id.iv_loading);
        ivLoading.setBackgroundResource(R.drawable.ani_loading_cctv);
        ((AnimationDrawable) ivLoading.getBackground()).start();

        // The counter is set before either CCTV thread starts, so each of their 1001 or -1001
        // messages counts down from 2.
        mCctvThreadCount = 2;
        getExCctvList();
        getJejuCctvList();

        // Started after the CCTV threads; the handler waits for all three kinds of work before
        // revealing the overlay.
        getRadarPictureList();
    }

    @Override
    public void onCameraIdle() {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true skips the map's default click handling, so the camera stays put and only
        // the info window opens.
        marker.showInfoWindow();
        return true;
    }

    @Override
    public void onMapClick(LatLng point) {
        // Each marker is removed from the map before the list is cleared, so markers from the
        // previous tap disappear.
        for(int i = mMarkerList.size()-1; i>=0;i--){
            mMarkerList.get(i).remove();
        }
        mMarkerList.clear();

        // Refills selectCctvList for the tapped point; a marker is then added for each entry.
        getNearCctvList(point.latitude, point.longitude);
        for(int i = 0 ; i<selectCctvList.size(); i++){
            addMarker(selectCctvList.get(i));
        }

        // 카메라를 현재 위치에서 살짝 이동시키기
        CameraPosition cameraPosition = mMap.getCameraPosition();
        double cX = cameraPosition.target.latitude;
        double cY = cameraPosition.target.longitude;
        float cZoom = cameraPosition.zoom;
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(cX+0.0001, cY), cZoom));
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The tag is the CctvItemVo that addMarker attached; markers without one are ignored.
        final Object obj = marker.getTag();
        if(obj instanceof CctvItemVo){
            CctvItemVo vo = (CctvItemVo) obj;

            String roadType = vo.getRoadType();

            // Only Jeju cameras pass a road section id; road types other than jeju and ex open
            // nothing.
            if("jeju".equals(roadType)){
                Intent intent = new Intent(MapActivity.this, VideoActivity.class);
                intent.putExtra("cctv_type", "jeju");
                intent.putExtra("cctv_url", vo.getCctvUrl());
                intent.putExtra("cctv_name", vo.getCctvName());
                intent.putExtra("cctv_road_section_id", vo.getRoadSectionId());
                startActivity(intent);
            }else if("ex".equals(roadType)){
                Intent intent = new Intent(MapActivity.this, VideoActivity.class);
                intent.putExtra("cctv_type", "ex");
                intent.putExtra("cctv_url", vo.getCctvUrl());
                intent.putExtra("cctv_name", vo.getCctvName());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onInfoWindowClose(Marker marker) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        // Stops a running playback loop before the activity closes, then shows an interstitial ad.
        isPlay = false;
        ADHelper.displayInterstitial(MapActivity.this);
        super.onBackPressed();
    }

    // ======================================================================================================================
    // ---------------------------------------------------- Business Logic start ------------------------------------------
    // ======================================================================================================================

    private void getRadarPictureList() {
        // The whole fetch runs off the main thread; results reach the UI only through handler
        // messages.
        new Thread() {
            @Override
            public void run() {
                try {
                    // 레이더 사진 목록 가져오기
                    ArrayList<SatPicVo> radarPicList = RadarVideoCrawlingHelper.getRadarPicList();
                    mPicList.addAll(radarPicList);

                    // 최근 MAX_SHOW_PIC_QTY 장만 남기기
                    ArrayList<SatPicVo> tmpPicList = new ArrayList<>();
                    // The list is copied and refilled with its tail; with 25 images, indices 5 to
                    // 24 are kept.
                    for (int i = 0; i < mPicList.size(); i++) {
                        tmpPicList.add(mPicList.get(i));
                    }

                    mPicList.clear();
                    if (tmpPicList.size() > MAX_SHOW_PIC_QTY) {
                        for (int i = tmpPicList.size() - MAX_SHOW_PIC_QTY; i < tmpPicList.size(); i++) {
                            mPicList.add(tmpPicList.get(i));
                        }
                    } else {
                        for (int i = 0; i < tmpPicList.size(); i++) {
                            mPicList.add(tmpPicList.get(i));
                        }
                    }
                    // This is set to the number of image threads. Each thread sends one 1 or -1
                    // message, so the handler reaches zero once every download has ended, whether
                    // it succeeded or failed. An empty list starts no thread, so message 0 lets the
                    // handler check the count.
                    mThreadCount = mPicList.size();
                    if (mThreadCount == 0) handler.sendEmptyMessage(0);

                    for (int i = 0; i < mPicList.size(); i++) {
                        final int finalI = i;
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // saveBitmap catches its own errors and returns false, and
                                    // this result is not checked, so message 1 is sent for a
                                    // cached file, a new download and a failed download alike.
                                    saveBitmap(mPicList.get(finalI).getPicname(), mPicList.get(finalI).getPicname_storage());
                                    Message message = handler.obtainMessage();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Message message = handler.obtainMessage();
                                    message.what = -1;
                                    handler.sendMessage(message);
                                }
                            }
                        }.start();
                    }
                } catch (Exception e) {
                    // When the list fetch throws, mThreadCount stays -1, so the completion block
                    // never runs and the play button and header stay hidden.
                    e.printStackTrace();
                    handler.sendEmptyMessage(-3);
                }
            }
        }.start();
    }

    private void getNearCctvList(double latitude, double longitude) {
        selectCctvList.clear();

        // The visible region sets the marker spacing, so zooming in lets more cameras show.
        double maxLatitude = mMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude;
        double maxLongitude = mMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude;
        double minLatitude = mMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude;
        double minLongitude = mMap.getProjection().getVisibleRegion().latLngBounds.southwest.longitude;

        double width = maxLongitude - minLongitude;
        double height = maxLatitude - minLatitude;

        // 마커보여주는 기준 거리 구하기. width를 DIVIDE_CONST로 나눈 값
        double standardWidth = Math.abs(width) / DIVIDE_CONST;

        Log.d("TAG", "getNearCctvList: width, height : " + width + "," + height);

        // 클릭 위치 기준 사각형 범위
        double divider1 = KILOMETER_FOR * 25;

        // The half side is 0.0103306148 × 25 ≈ 0.258 degrees, so only cameras inside a square
        // about 0.517 degrees wide around the tap count.
        double rect1MinHeight = latitude - divider1;
        double rect1MaxHeight = latitude + divider1;
        double rect1MinWidth = longitude - divider1;
        double rect1MaxWidth = longitude + divider1;

        // 고속도로 CCTV
        for (CctvItemVo obj : mCctvList) {
            // coordX is longitude and coordY is latitude, the same as in addMarker.
            double cctvLongitude = obj.getCoordX();
            double cctvLatitude = obj.getCoordY();

            // Bounds are strict, so a camera exactly on the edge of the square is left out.
            if (cctvLongitude > rect1MinWidth && cctvLongitude < rect1MaxWidth && cctvLatitude > rect1MinHeight && cctvLatitude < rect1MaxHeight) {
                // 최소 거리 안에 수용 가능한지 체크
                if (isAcceptable(standardWidth, cctvLongitude, cctvLatitude)) {
                    selectCctvList.add(obj);
                }
            }

        }

        // -----------------------------------------------------  제주 CCTV
        for (CctvItemVo obj : mJejuCctvList) {
            double cctvLongitude = obj.getCoordX();
            double cctvLatitude = obj.getCoordY();

            if (cctvLongitude > rect1MinWidth && cctvLongitude < rect1MaxWidth && cctvLatitude > rect1MinHeight && cctvLatitude < rect1MaxHeight) {
                // 최소 거리 안에 수용 가능한지 체크
                if (isAcceptable(standardWidth, cctvLongitude, cctvLatitude)) {
                    selectCctvList.add(obj);
                }
            }

        }

    }

    /**
     * Rejects a point that lies closer than standardDis to any camera already chosen; all
     * distances are in raw degrees.
     */
    public boolean isAcceptable(double standardDis, double X, double Y) {

        // An empty list accepts the first camera; the loop below would give the same result.
        if (selectCctvList.size() == 0) return true;

        for (int j = 0; j < selectCctvList.size(); j++) {
            CctvItemVo vo = selectCctvList.get(j);
            if (getDistance(X, Y, vo.getCoordX(), vo.getCoordY()) < standardDis) {
                return false;
            }
        }
        return true;
    }

    // 거리 구하는 함수
    public double getDistance(double x1, double y1, double x2, double y2) {

        double delta_x = Math.abs(x2 - x1);
        double delta_y = Math.abs(y2 - y1);

        double d = Math.sqrt(delta_x * delta_x + delta_y * delta_y);

        return d;
    }

    // CCTV 마커 추가
    private void addMarker(CctvItemVo vo){
        MarkerOptions options = new MarkerOptions();
        options.title(vo.getCctvName());
        // LatLng takes latitude first, so coordY comes first and coordX second.
        options.position(new LatLng(vo.getCoordY(), vo.getCoordX()));

        // Both known road types use the same icon; any other type keeps the default marker.
        if(vo.getRoadType().equals("jeju")){
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.cctv2634));
        }else if(vo.getRoadType().equals("ex")){
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.cctv2634));
        }
        Marker marker = mMap.addMarker(options);
        marker.setTag(vo);
        mMarkerList.add(marker);
    }

    // 고속도로 CCTV 리스트 구하는 함수
    private void getExCctvList(){
        new Thread(){
            @Override
            public void run() {
                try{
                    if(mCctvList.size() == 0){
                        mCctvList.addAll(RealtimecctvCrawlingHelper.getCctvListFromWeb());
                    }

                    Message message = handler.obtainMessage();
                    message.what = 1001;
                    handler.sendMessage(message);
                }catch (Exception e){
                    // A throwing fetch still counts down mCctvThreadCount, so one failed list
                    // cannot stop the loading view from closing.
                    e.printStackTrace();
                    Message message = handler.obtainMessage();
                    message.what = -1001;
                    handler.sendMessage(message);
                }

            }
        }.start();
    }

    // 제주 CCTV 리스트 구하는 함수
    private void getJejuCctvList(){
        new Thread(){
            @Override
            public void run() {
                try{
                    if(mJejuCctvList.size() == 0){
                        mJejuCctvList.addAll(JejuCctvOpenApiHelper.getJejuCctvList());
                    }

                    Message message = handler.obtainMessage();
                    message.what = 1001;
                    handler.sendMessage(message);
                }catch (Exception e){
                    e.printStackTrace();
                    Message message = handler.obtainMessage();
                    message.what = -1001;
                    handler.sendMessage(message);
                }

            }
        }.start();
    }

    // 이미지 다운로드해서 저장
    private boolean saveBitmap(String strUrl, String filename){
        URL imgUrl = null;
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        InputStream is = null;
        File file = null;

        try{
            String path = "data/data/com.dranerel.satpic/files/" + filename;

            file = new File(path);          // 파일 경로
            // An existing file counts as already downloaded, which is how images saved on earlier
            // runs are reused.
            if (file.exists()){             // 파일이 존재하면
                return false;               // 다운로드를 실행하지 않음
            }
            imgUrl = new URL(strUrl);
            conn = (HttpURLConnection) imgUrl.openConnection();

            // getContentLength returns -1 when the size is unknown, and then a 20000-byte buffer
            // is used; either way the loop reads in chunks until the stream ends.
            int len = conn.getContentLength();
            byte[] tmpByte;
            if(len<0){
                tmpByte = new byte[20000];
            }else{
                tmpByte = new byte[len];
            }

            is = conn.getInputStream(); // 인풋스트림

            fos = new FileOutputStream(file);

            for(;;){
                int read = is.read(tmpByte);
                // read returns -1 at end of stream; 0 also ends the loop.
                if(read <= 0){  // 반환값이 0이하이면 종료
                    break;
                }
                fos.write(tmpByte, 0, read);    // 파일 생성

            }

            is.close();
            fos.close();
            conn.disconnect();
        }catch (Exception e){
            e.printStackTrace();
            // A partly written file would pass as saved on the next run, so it is removed.
            try{
                if(is != null) is.close();
                if(fos != null) fos.close();
            }catch (IOException ignored){
            }
            if(conn != null) conn.disconnect();
            // fos is non-null only after the output file was opened, so a file is deleted only if
            // this call created it.
            if(fos != null) file.delete();
            return false;
        }
        return true;
    }
    // 이미지 열기
    private Bitmap openBitmap(String pName){

        Bitmap bitmap = null;
        try{
            bitmap = BitmapFactory.decodeFile("data/data/com.dranerel.satpic/files/" + pName);
        }catch (Exception e){

        }
        return bitmap;
    }

    /**
     * Formats the current date as eight digits, year, month and day, in the default locale.
     */
    private String getToday(){
        String todayFmt = "yyyyMMdd";
        SimpleDateFormat sdf = new SimpleDateFormat(todayFmt, Locale.getDefault());

        Calendar cal = Calendar.getInstance();

        return sdf.format(cal.getTime());
    }

    private String getYesterday(){
        String todayFmt = "yyyyMMdd";
        SimpleDateFormat sdf = new SimpleDateFormat(todayFmt, Locale.getDefault());

        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls over month and year, so the first of a month yields the last day of
        // the month before.
        cal.add(Calendar.DATE, -1);
        return sdf.format(cal.getTime());
    }

}
