/*
 * Full-screen video player that reads a stream URL and an optional user-agent and referer from the
 * launching intent, opens the URL in a VideoView with those values as HTTP headers, and starts
 * playback once it is prepared. Touches and buttons call showControls, which shows the normal
 * control bar or, while locked, only the unlock bar. One shared 2.5-second timer hides whichever
 * bar is showing. The play/pause, mute, lock and unlock handlers share the prepared, muted and
 * locked flags, and the lifecycle methods pause on stop, resume on start and restore a muted
 * volume on destroy.
 */
package com.zaldetia.playtv;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class AndroidPlayerActivity extends AppCompatActivity {

    private final Handler handler = new Handler();

    private static final int DELAY_MS = 300;

    /**
     * Runs once, 2.5 s after start, with a 1 s tick that does nothing; each show restarts it, so a
     * bar hides 2.5 s after the last interaction, and onFinish checks locked to pick which bar to
     * hide.
     */
    private CountDownTimer hideTimer;
    private VideoView videoView;
    private ProgressBar progressBar;
    private ImageView playPauseButton;
    private RelativeLayout controlsLayout;
    private ImageView volumeButton;
    private RelativeLayout unlockLayout;

    private AudioManager audioManager;
    /**
     * Music-stream volume captured when muting, e.g. 7, and written back on unmute or in
     * onDestroy.
     */
    private int savedVolume;
    private long startTime;

    /**
     * Set only by the prepared listener; until then showControls ignores touches, so no controls
     * appear over the loading spinner.
     */
    private boolean prepared = false;
    private boolean muted = false;
    private boolean locked = false;
    /**
     * Records that onStop paused a playing video, so onStart resumes only that case and not a
     * video the user paused.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_android_player);

        videoView = findViewById(R.id.fullscreen_content);
        progressBar = findViewById(R.id.progressbar);
        playPauseButton = findViewById(R.id.imageview_play_pause);
        controlsLayout = findViewById(R.id.relativelayout_controls);
        volumeButton = findViewById(R.id.imageview_volume);
        ImageView lockButton = findViewById(R.id.imageview_lock);
        ImageView unlockButton = findViewById(R.id.imageview_unlock);
        unlockLayout = findViewById(R.id.relativelayout_unlock);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Routes the hardware volume keys to the music stream, the same stream the mute button
        // zeroes.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        hideTimer = new CountDownTimer(2500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                if(locked)
                {
                    unlockLayout.setVisibility(View.GONE);
                }
                else
                {
                    controlsLayout.setVisibility(View.GONE);
                }

            }
        };

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showControls();
                // Returning true consumes the gesture, so each event of it, including moves and
                // the release, calls showControls and restarts the hide timer.
                return true;
            }
        });

        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the control bar and then calling showControls with locked set makes it
                // take the locked branch and show the unlock bar with a fresh 2.5 s timer.
                hideTimer.cancel();
                locked = true;
                controlsLayout.setVisibility(View.GONE);
                showControls();
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel then start restarts the countdown, so the bar stays up another 2.5 s
                // after each press.
                hideTimer.cancel();
                hideTimer.start();
                if(videoView.isPlaying())
                {
                    videoView.pause();
                    playPauseButton.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
                }
                else
                {
                    videoView.start();
                    playPauseButton.setImageResource(R.drawable.ic_pause_circle_filled_black_24dp);
                }

            }
        });

        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTimer.cancel();
                hideTimer.start();
                // Mute zeroes the system music volume rather than the player's own volume, and the
                // icon is swapped to the other state.
                if(muted)
                {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                    volumeButton.setImageResource(R.drawable.ic_volume_off_black_24dp);
                    muted = false;
                }
                else
                {
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    volumeButton.setImageResource(R.drawable.ic_volume_up_black_24dp);
                    muted = true;
                }
            }
        });

        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing locked first makes showControls bring back the full control bar.
                locked = false;
                unlockLayout.setVisibility(View.GONE);
                showControls();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // On any playback error the source is swapped to a bundled raw video; the prepared
                // listener set in loadVideo starts it, and its completion closes the activity.
                // Returning true marks the error handled, so VideoView shows no error dialog of
                // its own.
                Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.playstreamsusnote);
                videoView.setVideoURI(videoUri);
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        AndroidPlayerActivity.this.finish();
                    }
                });
                return true;
            }
        });

        startTime = Math.round(System.currentTimeMillis() / 1000.0);

        // The spinner stays up until onPrepared hides it.
        progressBar.setVisibility(View.VISIBLE);

        Intent in = getIntent();
        String url = in.getStringExtra("url");
        String ua = in.getStringExtra("userAgent");
        String referer = in.getStringExtra("playerReferer");

        loadVideo(url, ua, referer);
    }

    private void loadVideo(String url, String ua, String referer)
    {
        // A missing url closes the activity at once; the listeners set in onCreate are already
        // attached, but nothing loads.
        if(url == null)
        {
            this.finish();
            return;
        }

        Map<String, String> headers = new HashMap<>();
        // Blank values and the literal string null in any letter case are skipped, e.g. NULL gives
        // no User-Agent header.
        if(ua != null && !ua.isEmpty() && !ua.toLowerCase().equals("null")){
            headers.put("User-Agent", ua);
        }
        if(referer != null && !referer.isEmpty() && !referer.equalsIgnoreCase("null")){
            headers.put("Referer", referer);
        }

        // With no usable headers the plain URI overload is used.
        if(headers.size() > 0){
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // No public header overload before API 21, so set the URI, then the hidden field
                // directly; the player opens once the surface is ready, with the headers
                videoView.setVideoURI(Uri.parse(url));
                try {
                    Field headersField = VideoView.class.getDeclaredField("mHeaders");
                    headersField.setAccessible(true);
                    headersField.set(videoView, headers);
                } catch (Exception e) {
                    // If the field lookup fails, the URI is still set, so the stream opens without
                    // the headers.
                    e.printStackTrace();
                }
            }else{
                videoView.setVideoURI(Uri.parse(url), headers);
            }
        }else{
            videoView.setVideoURI(Uri.parse(url));
        }

        // On preparation this marks prepared, so later touches can show controls, then hides the
        // spinner, shows the controls for 2.5 s and starts playback.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                progressBar.setVisibility(View.GONE);
                showControls();
                videoView.start();
            }
        });
    }

    /**
     * Shows the bar for the current mode or, if that bar is already visible, only restarts the 2.5
     * s hide timer; isShown also requires the view to be attached with all ancestors visible.
     */
    private void showControls()
    {
        if(prepared)
        {
            if(locked)
            {
                if(unlockLayout.isShown())
                {
                    hideTimer.cancel();
                    hideTimer.start();
                }
                else
                {
                    unlockLayout.setVisibility(View.VISIBLE);
                    hideTimer.start();
                }
            }
            else
            {
                if(controlsLayout.isShown())
                {
                    hideTimer.cancel();
                    hideTimer.start();
                }
                else
                {
                    controlsLayout.setVisibility(View.VISIBLE);
                    hideTimer.start();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Only a video that is actually playing sets resumeOnStart.
        if(videoView != null && videoView.isPlaying())
        {
            videoView.pause();
            resumeOnStart = true;
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(resumeOnStart && videoView != null && !videoView.isPlaying())
        {
            videoView.start();
            resumeOnStart = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Puts back the volume saved at mute, so leaving while muted does not leave the device's
        // music stream silent.
        if(muted)
        {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            volumeButton.setImageResource(R.drawable.ic_volume_off_black_24dp);
            muted = false;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While locked, back does not leave the screen; it only brings up the unlock bar.
        if(locked)
        {
            showControls();
        }
        else
        {
            super.onBackPressed();
        }
    }
}
