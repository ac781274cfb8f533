/*
 * Drives the player screen under Robolectric: each test builds AndroidPlayerActivity from an
 * intent, reaches its VideoView through the Robolectric shadow, and fires the prepared, error and
 * completion listeners by hand, since no media plays here. The first test follows one playback
 * session from preparing through the lifecycle, volume and lock controls, so each step depends on
 * the state the earlier ones leave. The other two tests check the fallback clip after a playback
 * error and the early finish when no url is given.
 */
package com.zaldetia.playtv;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivitiesTest {
    private static final String STREAM = "http://127.0.0.1/live/news/index.m3u8";

    /**
     * Reads a field declared on VideoView itself, not on the target's runtime class, with access
     * checks turned off, so the URI and headers the activity handed to the view can be compared.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = VideoView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Returns the drawable resource id that an ImageView's current image was built from, so icon
     * swaps can be compared with R.drawable ids.
     */
    private static int image(AndroidPlayerActivity player, int id) {
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(AndroidPlayerActivity player, int id) {
        player.findViewById(id).performClick();
    }

    @Test
    public void playsWithItsHeadersAndWorksItsControls() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidPlayerActivity.class)
                .putExtra("url", STREAM).putExtra("userAgent", "PlayTV-Player/1.0").putExtra("playerReferer", "NULL");
        ActivityController<AndroidPlayerActivity> screen = Robolectric.buildActivity(AndroidPlayerActivity.class, intent).setup();
        AndroidPlayerActivity player = screen.get();
        VideoView video = player.findViewById(R.id.fullscreen_content);
        ShadowVideoView shadowVideo = shadowOf(video);
        assertEquals(Uri.parse(STREAM), field(video, "mUri"));
        assertEquals(Collections.singletonMap("User-Agent", "PlayTV-Player/1.0"), (Map<?, ?>) field(video, "mHeaders"));

        View controls = player.findViewById(R.id.relativelayout_controls);
        // Nothing prepares media under Robolectric, so the prepared callback is called directly
        // with a null player to simulate the stream becoming ready.
        shadowVideo.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.findViewById(R.id.progressbar).getVisibility());
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertTrue(video.isPlaying());
        // Advancing the main looper by 2600 ms runs the delayed hiding of the controls; any hide
        // delay longer than that would make this check fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(View.GONE, controls.getVisibility());
        long now = SystemClock.uptimeMillis();
        // A touch on the video brings the hidden controls back.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, controls.getVisibility());

        click(player, R.id.imageview_play_pause);
        assertFalse(video.isPlaying());
        // While playback is paused, the button shows the play icon.
        assertEquals(R.drawable.ic_play_circle_filled_black_24dp, image(player, R.id.imageview_play_pause));
        click(player, R.id.imageview_play_pause);
        assertTrue(video.isPlaying());
        // Pause and stop pause playback, and start and resume restart it, so playback follows the
        // activity lifecycle.
        screen.pause().stop();
        assertFalse(video.isPlaying());
        screen.start().resume();
        assertTrue(video.isPlaying());

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // 7 is the level the mute button must restore: the first click sets the music stream to 0
        // and shows the volume-up icon, and the second click puts back 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        click(player, R.id.imageview_volume);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume_up_black_24dp, image(player, R.id.imageview_volume));
        click(player, R.id.imageview_volume);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        click(player, R.id.imageview_lock);
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.relativelayout_unlock).getVisibility());
        // While the screen is locked, back is consumed and the activity keeps running; only the
        // unlock button brings the controls back.
        player.onBackPressed();
        assertFalse(player.isFinishing());
        click(player, R.id.imageview_unlock);
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void anErrorPlaysTheBundledClipThenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidPlayerActivity.class).putExtra("url", STREAM);
        AndroidPlayerActivity player = Robolectric.buildActivity(AndroidPlayerActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.fullscreen_content));
        assertEquals(STREAM, video.getVideoURIString());

        // The error listener returns true to mark the error as handled and switches the view from
        // the stream to the raw clip packaged with the app.
        assertTrue(video.getOnErrorListener().onError(null, 1, 0));
        assertEquals("android.resource://com.zaldetia.playtv/" + R.raw.playstreamsusnote, video.getVideoURIString());
        // The activity finishes only once that clip completes, not at the error itself.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void withoutAUrlThePlayerClosesAtOnce() {
        // Started with no intent extras at all, the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(AndroidPlayerActivity.class).setup().get().isFinishing());
    }
}
