package tortenia.com.GPCamDemo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.renvofen.lton.R;

/**
 * Live view: shows the camera's MJPEG stream, given in the "url" extra, as it comes.
 */
public class MainViewController extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_view_controller);
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
