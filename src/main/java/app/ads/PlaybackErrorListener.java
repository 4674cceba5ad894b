/*
 * Handles player errors only for the player currently stored on the activity. It releases that
 * player and reports an "error" state whose message carries the what and extra codes joined by a
 * slash.
 */
package app.ads;

import android.media.MediaPlayer;

import com.yd.st.jiakao.MainActivity;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final MainActivity activity;

    public PlaybackErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        MainActivity activity = this.activity;
        if (activity.mediaPlayer == player) {
            activity.releaseMediaPlayer();
            activity.sendPlaybackState("error", "\u8bed\u97f3\u64ad\u653e\u5931\u8d25\uff08" + what + '/' + extra + "\uff09");
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
