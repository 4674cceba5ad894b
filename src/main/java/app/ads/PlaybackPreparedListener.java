/*
 * Starts playback once the activity's media player is prepared and reports the "playing" state.
 */
package app.ads;

import android.media.MediaPlayer;

import com.yd.st.jiakao.MainActivity;

public final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    public final MainActivity activity;

    public PlaybackPreparedListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        MainActivity mainActivity = this.activity;
        // The identity check skips a player that is no longer the activity's current one. This
        // covers a player replaced before it finished preparing.
        if (mainActivity.mediaPlayer == mediaPlayer) {
            mediaPlayer.start();
            mainActivity.sendPlaybackState("playing", "");
        }
    }
}
