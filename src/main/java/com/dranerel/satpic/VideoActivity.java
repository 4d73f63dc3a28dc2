/*
 * Shows one camera stream: the VideoView in activity_video gets its URI from the "cctv_url" extra
 * and starts at once, and the action bar, if there is one, takes the "cctv_name" extra as its
 * title.
 */
package com.dranerel.satpic;

import android.app.ActionBar;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * CCTV 영상: plays the stream at the extra "cctv_url", with "cctv_name" as the title.
 */
public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        ActionBar actionBar = getActionBar();
        // A theme without an action bar gives null, and the title is then skipped.
        if (actionBar != null) {
            actionBar.setTitle(getIntent().getStringExtra("cctv_name"));
        }

        VideoView videoView = findViewById(R.id.vv_cctv);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("cctv_url")));
        videoView.start();
    }
}
