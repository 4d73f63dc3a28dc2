/*
 * Shows a sequence of downloaded pictures as one image overlay on a Google map, with a play button
 * that steps through them and a seek bar that sets overlay opacity. Once the map is ready, a
 * background thread asks SnowrainVideoCrawlingHelper for the picture list, then starts one
 * download thread per picture. Each download thread saves its file under the app's files directory
 * and reports back through the handler. The handler counts those reports down, and at zero it
 * places the last picture on the map and reveals the controls. Playback then posts one frame index
 * every 300 ms, and the handler swaps in that frame's image.
 */
package com.dranerel.satpic;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.dranerel.satpic.helper.ADHelper;
import com.dranerel.satpic.helper.SnowrainVideoCrawlingHelper;
import com.dranerel.satpic.vo.SatPicVo;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The fields below are shared by the UI thread, the playback thread and the download threads; only
 * the handler touches the map and views.
 */
public class SnowRainMapActivity extends FragmentActivity implements OnMapReadyCallback {
    GoogleMap mMap;
    CardView cvHead;
    LinearLayout llLoading;
    GroundOverlay groundOverlay = null;
    ImageView imagePlay;
    /**
     * Set true while a playback thread runs; the click listener, the playback loop and
     * onBackPressed all read or clear it.
     */
    boolean isPlay;
    SeekBar sbOpacity;
    ImageView ivLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snow_rain_map);

        isPlay = false;

        // 구글애드몹 초기화
        ADHelper.initMobileAds(this);
        // 강력한 배너 광고
        ADHelper.settingAdEx(this);
        // 전면광고 로드
        ADHelper.loadAdMobInterstitialAd(this);

        // 액션바 초기화
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getIntent().getStringExtra("title"));
        }

        // 맵뷰 초기화
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);
        // The map arrives later in onMapReady, which is also where downloading starts.
        mapFragment.getMapAsync(this);

        llLoading = findViewById(R.id.ll_loading);
        cvHead = findViewById(R.id.cv_head);

        mPicList = new ArrayList<>();

        imagePlay = findViewById(R.id.imagePlay);
        imagePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks a second playback thread while one is already stepping through the
                // frames.
                if (isPlay)
                    return;

                imagePlay.setImageResource(R.drawable.playwait96);

                // With an empty list, the icon stays on the wait image because no thread is
                // started to reset it.
                if (mPicList.size() > 0) {

                    isPlay = true;

                    new Thread() {
                        public void run() {
                            for (int i = 0; i < mPicList.size(); i++) {
                                if (!isPlay)
                                    break;

                                // Each frame waits 300 ms before it is posted, so ten pictures
                                // take about 3 s. The index is stored before message 2 is sent
                                // because the handler reads picIndex, not the message.
                                try {
                                    Thread.sleep(300);
                                    picIndex = i;
                                    handler.sendEmptyMessage(2);
                                } catch (Exception e) {
                                }
                            }
                            // Cleared after the last frame so the button can start playback again.
                            isPlay = false;
                        }
                    }.start();
                }
            }
        });

        sbOpacity = findViewById(R.id.sb_opacity);
        sbOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps to transparency as 1 - progress/10, so a progress of 7 gives 0.3
                // and a progress of 10 gives 0, which is fully opaque. The overlay is null until
                // loading finishes, so earlier moves do nothing.
                if (seekBar != null && groundOverlay != null)
                    groundOverlay.setTransparency(1 - seekBar.getProgress() / 10.0f);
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
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);

        // Fixed starting camera position; zoom 5.5 sits just above the 5.4 minimum set below.
        LatLng latLng = new LatLng(37.4, 127.21);

        // 카메라 이동
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 5.5f);
        mMap.moveCamera(cameraUpdate);
        mMap.setMaxZoomPreference(15);
        mMap.setMinZoomPreference(5.4f);

        ivLoading = findViewById(R.id.iv_loading);
        ivLoading.setBackgroundResource(R.drawable.ani_loading_sat);
        AnimationDrawable anim = (AnimationDrawable) ivLoading.getBackground();
        anim.start();

        // Started only after the map exists, so mMap is set when the handler adds the overlay.
        getSnowRainPictureList();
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
        isPlay = false;

        // 구글애드몹 전면 광고
        ADHelper.displayInterstitial(this);

        super.onBackPressed();
    }

    /**
     * Filled by the list-fetch thread, then read by index from the download threads, the playback
     * thread and the handler.
     */
    public ArrayList<SatPicVo> mPicList;

    private int picIndex = 0;
    /**
     * -1 means idle. The fetch thread sets it to the number of pictures, and each download result
     * takes one off. Reaching 0 triggers the one-time overlay setup.
     */
    public int mThreadCount = -1;

    /**
     * Message codes: 1 means a download finished, -1 means a download failed, 2 means show frame
     * picIndex, -3 means the list fetch failed, and 0 only triggers the zero check below.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 1) {
                mThreadCount--;

            } else if (msg.what == 2) {
                // Reads the frame from disk each time, so a frame whose download failed or did not
                // decode is skipped and the previous image stays.
                bitmap = openBitmap(mPicList.get(picIndex).getPicname_storage());
                if (bitmap != null && groundOverlay != null) {
                    groundOverlay.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));
                }

                // When the last frame is shown, the play icon is restored.
                if (picIndex == mPicList.size() - 1) {
                    imagePlay.setImageResource(R.drawable.playon96);
                }

            } else if (msg.what == -1) {
                mThreadCount--;

            } else if (msg.what == -3) {
                Toast.makeText(SnowRainMapActivity.this, getString(R.string.msg_err_internet), Toast.LENGTH_SHORT).show();
                llLoading.setVisibility(View.GONE);
            }

            // Failed downloads also count down, so setup still happens when some pictures are
            // missing.
            if (mThreadCount == 0) {
                // Reset to -1 so this block runs only once; later messages, such as frame message
                // 2, leave the count below zero.
                mThreadCount = -1;
                imagePlay.setVisibility(View.VISIBLE);
                cvHead.setVisibility(View.VISIBLE);

                // South-west and north-east corners that the picture is stretched to fit.
                LatLngBounds mImageBounds = new LatLngBounds(new LatLng(30.69146, 121.35559), new LatLng(40.29043, 132.38215));
                if (mPicList.size() > 0) {
                    // The last element of the list is the one shown first.
                    int i = mPicList.size() - 1;
                    bitmap = openBitmap(mPicList.get(i).getPicname_storage());
                    if (bitmap != null) {
                        GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions()
                                .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                                .transparency(0.5f)
                                .positionFromBounds(mImageBounds);
                        groundOverlayOptions.anchor(0.5f, 0.5f);
                        groundOverlayOptions.bearing(0f);
                        groundOverlay = mMap.addGroundOverlay(groundOverlayOptions);
                        groundOverlay.setClickable(false);
                    }
                }

                // If the last file cannot be decoded, no overlay is created, and the seek bar and
                // playback then have no visible effect.
                llLoading.setVisibility(View.GONE);
            }
        }
    };


    /**
     * 강수 레이다 이미지들 가져오기
     */
    private void getSnowRainPictureList() {
        new Thread() {
            public void run() {
                try {
                    // Any exception from fetching the list, for example with no network, is
                    // reported to the handler as -3.
                    ArrayList<SatPicVo> list = SnowrainVideoCrawlingHelper.getPictureList();
                    for (SatPicVo satPicVo : list)
                        mPicList.add(satPicVo);

                    mThreadCount = mPicList.size();
                    // An empty list starts no thread, so message 0 lets the handler check the count.
                    if (mThreadCount == 0) handler.sendEmptyMessage(0);
                    // One thread per picture, so downloads run in parallel; each sends exactly one
                    // message, 1 or -1.
                    for (int i = 0; i < mPicList.size(); i++) {
                        final int finalI = i;
                        new Thread() {
                            public void run() {
                                try {
                                    // saveBitmap returns false without throwing for an already
                                    // cached file, so a cached picture still counts as a success.
                                    saveBitmap(mPicList.get(finalI).getPicname(), mPicList.get(finalI).getPicname_storage());
                                    Message msg = handler.obtainMessage();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Message msg = handler.obtainMessage();
                                    msg.what = -1;
                                    handler.sendMessage(msg);
                                }
                            }
                        }.start();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-3);
                }
            }
        }.start();
    }

    // 이미지 원격지에서 가져오기
    private boolean saveBitmap(String fileurl, String fileName) {
        byte[] tmpByte = null;
        File file = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            // Relative path; files are named by getPicname_storage(), while getPicname() supplies
            // the URL.
            String pathname = "data/data/com.dranerel.satpic/files/" + fileName;

            file = new File(pathname);
            // An existing file is reused and not downloaded again.
            if (file.exists() == true)
                return false;

            URL url = new URL(fileurl);

            conn = (HttpURLConnection) url.openConnection();
            // The buffer matches the Content-Length, or is 20000 bytes when the length is unknown
            // (-1). It is refilled until the stream ends, so the buffer size only affects how many
            // reads are needed.
            int nSize = conn.getContentLength();
            if (nSize < 0)
                tmpByte = new byte[20000];
            else
                tmpByte = new byte[nSize];

            is = conn.getInputStream();

            fos = new FileOutputStream(file);

            for (; ; ) {
                int count = is.read(tmpByte);
                // read returns -1 at the end of the stream. A zero-length body gives a zero-length
                // buffer, and read then returns 0, which also ends the loop and leaves an empty
                // file.
                if (count <= 0) {
                    break;
                }
                fos.write(tmpByte, 0, count);
            }

            is.close();
            fos.close();
            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file would pass as saved on the next run, so it is removed.
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
            if (conn != null) conn.disconnect();
            if (fos != null) file.delete();
            return false;
        }
        // True only when a new file was written in full.
        return true;
    }

    Bitmap bitmap;

    // 해당 파일의 이미지 읽기
    private Bitmap openBitmap(String fileName) {
        // This local shadows the field of the same name; the handler assigns the returned value to
        // the field.
        Bitmap bitmap = null;
        try {
            String pathname = "data/data/com.dranerel.satpic/files/" + fileName;
            // decodeFile returns null for a missing or undecodable file, so callers check for null
            // instead of catching.
            bitmap = BitmapFactory.decodeFile(pathname);
        } catch (Exception e) {
        }
        return bitmap;
    }
}
