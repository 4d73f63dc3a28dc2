/*
 * Shows a run of thirty forecast images as a ground overlay on a Google map, with a play button
 * that steps through them and a slider that sets the overlay's opacity. When the map is ready, a
 * worker thread looks up thirty pictures, then starts one download thread per picture, saving each
 * file to app storage. Each result is posted to the handler, which decrements a shared counter; at
 * zero it builds the overlay from the last frame and hides the loading view. Playback runs on its
 * own thread and only sets picIndex and posts a message, so every view change happens in the
 * handler. mPicList, picIndex, isPlay and mThreadCount are shared between these threads without
 * locks.
 */
package com.dranerel.satpic;

import android.app.ActionBar;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.dranerel.satpic.helper.ADHelper;
import com.dranerel.satpic.helper.ForecastVideoCrawlingHelper;
import com.dranerel.satpic.vo.SatPicVo;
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

public class ForecastMapActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Assigned only in onMapReady, which also starts the loading, so it is set by the time the
     * handler adds the overlay.
     */
    GoogleMap mMap;

    ImageView ivLoading;

    ImageView imagePlay;
    /**
     * Stays null until every download has reported; the slider and the frame messages check for
     * null and do nothing before then.
     */
    GroundOverlay groundOverlay = null;
    Bitmap bitmap;
    TextView tvForecastTime;
    CardView cvHead;
    SeekBar sbOpacity;

    LinearLayout llLoading;

    /**
     * Filled by the lookup thread and read by the download threads, the playback thread and the
     * handler; index i holds the frame labelled 10 * (i + 1) minutes.
     */
    public ArrayList<SatPicVo> mPicList;

    /**
     * Set by a play tap and cleared by the playback thread when it ends, or by onBackPressed to
     * stop it early.
     */
    boolean isPlay;

    /**
     * Written by the playback thread just before each message 2 and read by the handler when that
     * message is processed.
     */
    private int picIndex = 0;

    /**
     * -1 means no batch is pending. It is set to the list size (30) after the lookups, loses one
     * per download result, and at 0 the handler builds the overlay and puts it back to -1.
     */
    public int mThreadCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forecast_map);

        isPlay = false;

        ADHelper.initMobileAds(this);
        ADHelper.settingAdEx(this);
        ADHelper.loadAdMobInterstitialAd(this);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getIntent().getStringExtra("title"));
        }
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapview);
        // onMapReady is called later and starts the picture loading, so nothing downloads until
        // the map exists.
        mapFragment.getMapAsync(this);

        llLoading = findViewById(R.id.ll_loading);
        cvHead = findViewById(R.id.cv_head);
        tvForecastTime = findViewById(R.id.tv_forecast_time);

        mPicList = new ArrayList<>();

        imagePlay = findViewById(R.id.imagePlay);
        imagePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap during playback is ignored. Otherwise the wait icon stays until the
                // handler shows the frame at the last index and restores the play icon.
                if (isPlay) return;
                else imagePlay.setImageResource(R.drawable.playwait96);

                if (mPicList.size() > 0) {
                    isPlay = true;


                    // Posts one frame every 300 ms, so thirty frames take about nine seconds.
                    new Thread() {
                        public void run() {
                            for (int i = 0; i < mPicList.size(); i++) {
                                // Checked before every frame, so a back press stops playback
                                // within one step.
                                if (isPlay == false) break;
                                try {
                                    Thread.sleep(300);
                                    picIndex = i;
                                    handler.sendEmptyMessage(2);

                                } catch (Exception e) {
                                }
                            }
                            // Cleared after the loop so the next tap can start playback again.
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
                if (seekBar != null && groundOverlay != null) {
                    // Progress maps to transparency as 1 - progress / 10. A progress of 7 gives
                    // 0.3, and 10 gives 0, fully opaque.
                    groundOverlay.setTransparency(1 - 1f * seekBar.getProgress() / 10);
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

        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);

        // Opens at latitude 39, longitude 126.77, zoom 5, which is also the minimum zoom set
        // below.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(39, 126.77), 5));

        mMap.setMaxZoomPreference(15.0f);
        mMap.setMinZoomPreference(5.0f);

        ivLoading = findViewById(R.id.iv_loading);
        // The frame animation runs until the handler hides llLoading, after the downloads finish
        // or the lookups fail.
        ivLoading.setBackgroundResource(R.drawable.ani_loading_sat);
        AnimationDrawable frameAnimation =
                (AnimationDrawable) ivLoading.getBackground();
        frameAnimation.start();

        getForecastPictureList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow goes through onBackPressed, so playback also stops and the
                // interstitial is shown.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        isPlay = false;

        ADHelper.displayInterstitial(this);

        super.onBackPressed();
    }

    /**
     * Looks up the thirty pictures on a worker thread, then fans out one download thread per
     * picture. All progress is reported to the handler.
     */
    private void getForecastPictureList() {
        new Thread() {
            public void run() {
                try {
                    // One base time is shared by all thirty lookups.
                    String timeStringNow = Utils.getNowBefore10Hour();

                    // Only the first entry of each lookup is kept, and the calls run in order, so
                    // the list index follows the offset argument from "10" to "300".
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "10").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "20").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "30").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "40").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "50").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "60").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "70").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "80").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "90").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "100").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "110").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "120").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "130").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "140").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "150").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "160").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "170").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "180").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "190").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "200").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "210").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "220").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "230").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "240").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "250").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "260").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "270").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "280").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "290").get(0));
                    mPicList.add(ForecastVideoCrawlingHelper.getPicture(timeStringNow, "300").get(0));

                    // Reached only if all 30 lookups succeeded. If any lookup throws, the outer
                    // catch ends this thread before the counter is set, so no download starts and
                    // message -3 shows the error instead.
                    mThreadCount = mPicList.size();
                    // One thread per picture, so all thirty downloads run at once and report in
                    // any order.
                    for (int i = 0; i < mPicList.size(); i++) {
                        final int finalI = i;
                        new Thread() {
                            public void run() {
                                try {
                                    // saveBitmap catches its own errors and returns false, and the
                                    // result is not checked. A skipped or failed download
                                    // therefore also sends 1; -1 comes only from an exception
                                    // thrown outside saveBitmap.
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
                    // The handler shows a network error toast and hides the loading view, but the
                    // counter stays -1, so no overlay is built.
                    handler.sendEmptyMessage(-3);
                }
            }
        }.start();
    }

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * handleMessage runs on the UI thread and worker threads update views only through it. Message
     * codes: 1 is a finished download, -1 a failed one, 2 shows frame picIndex, -3 a failed list.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // Each case below updates state first, and the shared counter check after them runs
            // for every message.
            if (msg.what == 1) mThreadCount--;
            else if (msg.what == 2) {
                // Reads picIndex when the message is handled, so if playback has already moved on,
                // the newer frame is shown.
                bitmap = openBitmap(mPicList.get(picIndex).getPicname_storage());
                if (bitmap != null && groundOverlay != null) {
                    groundOverlay.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));
                    // Index 0 is labelled 10 minutes and index 29 is labelled 300 minutes,
                    // formatted by getTimeBrief.
                    String forecastTime = getTimeBrief(10 * picIndex + 10);
                    tvForecastTime.setText(forecastTime);
                }
                if (picIndex == mPicList.size() - 1) {
                    imagePlay.setImageResource(R.drawable.playon96);
                }
            } else if (msg.what == -1) mThreadCount--;
            else if (msg.what == -3) {
                Toast.makeText(ForecastMapActivity.this, getString(R.string.msg_err_internet), Toast.LENGTH_SHORT).show();
                llLoading.setVisibility(View.GONE);
            }

            // Zero is reached only after every download thread has reported. Resetting it to -1
            // stops later messages, such as frame steps, from adding a second overlay.
            if (mThreadCount == 0) {
                mThreadCount = -1;
                imagePlay.setVisibility(View.VISIBLE);
                cvHead.setVisibility(View.VISIBLE);

                // Set south-west and north-east coordinates of the overlay.
                LatLngBounds overlayBounds = new LatLngBounds(
                        new LatLng(30.7501038494, 121.0322516155), new LatLng(40.1201181652, 132.5225827684));

                // The overlay opens on the last frame, index 29, labelled 300 minutes.
                int lastIndex = mPicList.size() - 1;
                if (mPicList.size() > 0) {
                    bitmap = openBitmap(mPicList.get(lastIndex).getPicname_storage());
                    // If the last file cannot be decoded, no overlay is created and later frame
                    // messages are skipped because groundOverlay stays null.
                    if (bitmap != null) {
                        // The initial transparency is 0.5, whatever the slider shows, until the
                        // slider is moved.
                        GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions()
                                .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                                .transparency(0.5f)

                                .positionFromBounds(overlayBounds);
                        groundOverlayOptions.anchor(0.5f, 0.5f);
                        groundOverlayOptions.bearing(0.0f);

                        groundOverlay = mMap.addGroundOverlay(groundOverlayOptions);
                        groundOverlay.setClickable(false);

                        String forecastTime = getTimeBrief(10 * lastIndex + 10);
                        tvForecastTime.setText(forecastTime);
                    }
                }

                // Hidden even when the overlay could not be built, so the screen never stays stuck
                // on the loading view.
                llLoading.setVisibility(View.GONE);
            }
        }

    };

    /**
     * Downloads picUrl into the storage file. It returns true only when the file is newly written,
     * and false when the file already exists or any step throws.
     */
    private boolean saveBitmap(String picUrl, String filename) {
        URL url = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            file = resolveStorageFile(filename);
            // An existing file is treated as already downloaded, so no network request is made for
            // it.
            if (file.exists()) return false;

            url = new URL(picUrl);
            conn = (HttpURLConnection) url.openConnection();
            byte[] temp = new byte[20 * 1000];

            is = conn.getInputStream();
            fos = new FileOutputStream(file);

            int read;
            // The loop ends when read returns -1 at end of stream.
            while ((read = is.read(temp)) > 0) {
                fos.write(temp, 0, read);
            }

            is.close();
            fos.close();
            conn.disconnect();

            Log.d("bbb", "saveBitmap: " + picUrl + " / " + filename);
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file would pass as saved on the next run, so it is removed.
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
            if (conn != null) conn.disconnect();
            // fos is non-null only if this call created the file, so a file that existed before
            // this call is never deleted here.
            if (fos != null) file.delete();
            return false;
        }

        return true;
    }

    /**
     * Returns null when the file is missing, cannot be decoded, or its name is rejected by
     * resolveStorageFile.
     */
    private Bitmap openBitmap(String filename) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFile(resolveStorageFile(filename).getPath());
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Resolves a name inside the fixed files directory. The base is a relative path, so canonical
     * paths resolve it against the process's working directory.
     */
    private File resolveStorageFile(String filename) throws IOException {
        File base = new File("data/data/com.dranerel.satpic/files/");
        File file = new File(base, filename);
        // The trailing separator makes a sibling such as "files2/x" fail the prefix test, not just
        // names with "..".
        String basePath = base.getCanonicalPath() + File.separator;
        // A name like "../x" canonicalises outside the base and is rejected with an IOException.
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + filename);
        }
        return file;
    }

    /**
     * Splits minutes into hours and remainder and joins the non-empty parts with spaces before the
     * "later" string. For 130: h = 2, m = 10, giving "2" + tv_hours + " 10" + tv_minutes + " " +
     * tv_later.
     */
    public String getTimeBrief(int min) {

        StringBuilder stringBuilder = new StringBuilder();

        int h = min / 60;
        int m = min % 60;

        String strHour = "";
        String strMin = "";

        // Zero parts are dropped; exactly 1 uses the singular resource.
        if (h == 0) {
            strHour = "";
        } else if (h == 1) {
            strHour = h + getString(R.string.tv_hour);
        } else {
            strHour = h + getString(R.string.tv_hours);
        }

        if (m == 0) {
            strMin = "";
        } else if (m == 1) {
            strMin = m + getString(R.string.tv_minute);
        } else {
            strMin = m + getString(R.string.tv_minutes);
        }

        if (strHour.length() > 0) {
            stringBuilder.append(strHour);
            stringBuilder.append(" ");
        }

        if (strMin.length() > 0) {
            stringBuilder.append(strMin);
            stringBuilder.append(" ");
        }

        // The suffix is added only when some part was written, so 0 minutes returns an empty
        // string.
        if (stringBuilder.toString().length() > 0) {
            stringBuilder.append(getString(R.string.tv_later));
        }

        return stringBuilder.toString();
    }
}
