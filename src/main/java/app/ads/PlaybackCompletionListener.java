/*
 * When playback ends, releases the activity's player and reports "completed". It does so only if
 * the finished player is still the one stored on the activity, so a replaced player cannot end a
 * newer one's playback.
 */
package app.ads;

import android.media.MediaPlayer;

import com.yd.st.jiakao.MainActivity;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MainActivity activity;

    public PlaybackCompletionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        MainActivity activity = this.activity;
        if (activity.mediaPlayer == player) {
            activity.releaseMediaPlayer();
            activity.sendPlaybackState("completed", "");
        }
    }
}
