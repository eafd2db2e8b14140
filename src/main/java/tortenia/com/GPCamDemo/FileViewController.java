/*
 * Shows a layout with a VideoView, points it at the path given in the "FileURL" extra and starts
 * playing straight away.
 */
package tortenia.com.GPCamDemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import com.renvofen.lton.R;

/**
 * Plays the video file given in the "FileURL" extra.
 */
public class FileViewController extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_view_controller);
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoPath(getIntent().getStringExtra("FileURL"));
        // Playback begins with no user action.
        videoView.start();
    }
}
