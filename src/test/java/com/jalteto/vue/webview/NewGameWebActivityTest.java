/*
 * Exercises NewGameWebActivity, opened with a gameUrl extra and an optional direction flag: how it
 * loads the URL, the draggable back button with its confirm dialog, the progress bar, orientation
 * and status bar, and how it pauses and restores background music and music volume around its
 * lifecycle. Each test builds its own activity through open, which runs it to the resumed state.
 * emulatePlayer prepares the media player SPlayer hands out so play calls on unreachable URLs
 * still run, which the music tests rely on.
 */
package com.jalteto.vue.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alex.voice.SPlayer;
import com.jalteto.vue.R;
import com.jalteto.vue.util.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NewGameWebActivityTest {

    @Before
    public void emulatePlayer() {
        // EMULATE makes bad-state player calls behave like a real MediaPlayer instead of throwing;
        // every source is given 600 seconds with no prepare delay.
        shadowOf(SPlayer.instance().getMediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    private ActivityController<NewGameWebActivity> open(Intent intent) {
        return Robolectric.buildActivity(NewGameWebActivity.class, intent).setup();
    }

    private ActivityController<NewGameWebActivity> open(String url) {
        // Only gameUrl is set, so direction takes its default, which the orientation test shows
        // means landscape.
        return open(new Intent().putExtra("gameUrl", url));
    }

    @Test
    public void loadsTheGameUrl() {
        WebView plain = open("http://127.0.0.1:9/game?id=1").get().findViewById(R.id.layout_webview);
        assertEquals("http://127.0.0.1:9/game?id=1", shadowOf(plain).getLastLoadedUrl());
        // For this host the activity must append webview=1 to the existing query; the local URL
        // above is loaded unchanged.
        WebView sp = open("https://sg.sp-platform.com/play?g=2").get().findViewById(R.id.layout_webview);
        assertEquals("https://sg.sp-platform.com/play?g=2&webview=1", shadowOf(sp).getLastLoadedUrl());
    }

    @Test
    public void backButtonAsksAndConfirmEndsWithResultOk() {
        NewGameWebActivity activity = open("http://127.0.0.1:9/game").get();
        // Tapping img_vertical shows the back_tip dialog; the negative button must leave the game
        // running, the positive one must set RESULT_OK and finish, which MainWebActivity turns
        // into closeGame.
        activity.findViewById(R.id.img_vertical).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.back_tip), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.img_vertical).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void musicPausesWhileTheGameShowsAndGoesOnFromTheSamePosition() throws Exception {
        SPlayer.instance().playByUrl("http://127.0.0.1:9/bgm.mp3", true);
        // Three simulated seconds of play, so the position read after opening the game is at least
        // 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(SPlayer.instance().isPlaying());

        ActivityController<NewGameWebActivity> game = open("http://127.0.0.1:9/game");
        // Opening the game must pause the music; the 2 extra seconds idled while paused must not
        // move the position, and destroying the game must resume from exactly that point.
        assertFalse(SPlayer.instance().isPlaying());
        int position = SPlayer.instance().getMediaPlayer().getCurrentPosition();
        assertTrue(position >= 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        game.pause().stop().destroy();
        assertTrue(SPlayer.instance().isPlaying());
        assertEquals(position, SPlayer.instance().getMediaPlayer().getCurrentPosition());

        SPlayer.instance().pause();
        // Music already paused before the game opened must stay paused after the game is
        // destroyed.
        open("http://127.0.0.1:9/game").pause().stop().destroy();
        assertFalse(SPlayer.instance().isPlaying());
    }

    @Test
    public void backgroundMutesMusicAndResumeGivesItBackUnlessChanged() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Volume 7 must survive opening, be muted to 0 on stop and come back to 7 on resume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        ActivityController<NewGameWebActivity> game = open("http://127.0.0.1:9/game");
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        game.pause().stop();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        game.restart().start().resume();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        game.pause().stop();
        // A volume changed while the game is in the background (4) must be kept on resume instead
        // of overwritten by the saved 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        game.restart().start().resume();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void directionLocksLandscapeAndHidesTheStatusBar() {
        NewGameWebActivity landscape = open("http://127.0.0.1:9/game").get();
        // Without a direction extra the screen locks to landscape and the status bar is not
        // requested visible, so its bit must be clear; direction false leaves orientation
        // unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landscape.getRequestedOrientation());
        int visible = landscape.getWindow().getInsetsController().getRequestedVisibleTypes();
        assertEquals(0, visible & WindowInsets.Type.statusBars());

        NewGameWebActivity free = open(new Intent().putExtra("gameUrl", "http://127.0.0.1:9/game")
                .putExtra("direction", false)).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, free.getRequestedOrientation());
    }

    @Test
    public void progressBarFollowsThePageAndHidesAt100() {
        NewGameWebActivity activity = open("http://127.0.0.1:9/game").get();
        WebView webView = activity.findViewById(R.id.layout_webview);
        ProgressBar bar = activity.findViewById(R.id.progressbar);
        // The bar mirrors page progress (40 here) and is removed from layout (GONE) at 100.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void backButtonFollowsTheFingerAndATapOpensTheDialogInTheStoredLanguage() {
        // The language is stored before opening so the activity applies it while being created;
        // the dialog's resources must then use Locale "in".
        SpUtil.getInstance().setStringValue("language", "id");
        NewGameWebActivity activity = open("http://127.0.0.1:9/game").get();
        View back = activity.findViewById(R.id.img_vertical);
        float startX = back.getX(), startY = back.getY();

        // Down at (10,10) and move to (110,60) must shift the button by (100,50), and a drag
        // ending in UP must not count as a tap, so no dialog appears.
        touch(back, MotionEvent.ACTION_DOWN, 10, 10);
        touch(back, MotionEvent.ACTION_MOVE, 110, 60);
        touch(back, MotionEvent.ACTION_UP, 110, 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(startX + 100, back.getX(), 0.01);
        assertEquals(startY + 50, back.getY(), 0.01);
        assertNull(ShadowDialog.getLatestDialog());

        // Down and up at the same point is a tap and must open the dialog.
        touch(back, MotionEvent.ACTION_DOWN, 20, 20);
        touch(back, MotionEvent.ACTION_UP, 20, 20);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(new Locale("in"), activity.getResources().getConfiguration().getLocales().get(0));
    }

    /**
     * Builds a single-pointer event at view-local coordinates with equal down and event times,
     * dispatches it straight to the view and recycles it.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
