/*
 * Plays a full-screen intro video before the main screen. onCreate initializes Fabric with the
 * Answers kit, resets map_status, hides the status bar and plays the bundled raw clip. When
 * playback completes, or if setup throws, it restores the status bar, finishes itself and launches
 * MainActivity. onStart calls start again each time the activity becomes visible, with the same
 * fallback on failure.
 */
package ralvodex.supc.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

import com.crashlytics.android.answers.Answers;
import com.postalcode.R;

import io.fabric.sdk.android.Fabric;

import ralvodex.supc.utils.DeviceUtils;
import ralvodex.supc.utils.SharedPreferenceUtils;

public class SplashActivity extends AppCompatActivity
{
    private VideoView videoView;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Answers());
        SharedPreferenceUtils.getAppSharedPreferences().edit().
                putBoolean("map_status", false).apply();
        setContentView(R.layout.activity_splash);
        videoView = (VideoView) findViewById(R.id.videoView);
        try {

            // The android.resource URI combines the package name with the raw resource id to
            // address the bundled clip.
            videoView.setVideoPath("android.resource://com.postalcode/" + R.raw.intro);
            DeviceUtils.hideStatusBar(this);
            videoView.start();
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    DeviceUtils.showStatusBar(SplashActivity.this);
                    // Finishing the splash means back from the main screen does not return to it.
                    SplashActivity.this.finish();
                    SplashActivity.this.startActivity(new Intent(SplashActivity.this, MainActivity.class));
                }
            });
        } catch(Exception e){
            e.printStackTrace();
            DeviceUtils.showStatusBar(SplashActivity.this);
            SplashActivity.this.finish();
            SplashActivity.this.startActivity(new Intent(SplashActivity.this, MainActivity.class));
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        try{
            if(videoView != null){
                videoView.start();
            }
        }catch(Exception e){
            e.printStackTrace();
            DeviceUtils.showStatusBar(SplashActivity.this);
            SplashActivity.this.finish();
            SplashActivity.this.startActivity(new Intent(SplashActivity.this, MainActivity.class));
        }
    }
}
