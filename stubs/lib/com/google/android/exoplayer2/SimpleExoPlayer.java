// Stand-in for ExoPlayer 2.9's SimpleExoPlayer: plays one media source through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/** Listeners are called on the thread that created the player, as MediaPlayer's callbacks are. */
public class SimpleExoPlayer implements Player {
    /** What getDuration returns before the duration is known. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Context context;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    /** A seek asked for before the media is prepared. */
    private long pendingSeekMs;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void prepare(MediaSource mediaSource) {
        releaseMediaPlayer();
        // Only an ExtractorMediaSource is accepted here: any other MediaSource fails this cast
        // with a ClassCastException, while ExoPlayer's prepare takes any MediaSource.
        Uri uri = ((ExtractorMediaSource) mediaSource).getUri();
        MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(p -> {
            prepared = true;
            if (pendingSeekMs > 0) p.seekTo((int) pendingSeekMs);
            if (playWhenReady) p.start();
            setState(STATE_READY);
        });
        mp.setOnCompletionListener(p -> setState(STATE_ENDED));
        // An error only logs and falls back to STATE_IDLE; ExoPlayer would also report it to
        // listeners through onPlayerError, which this stub's EventListener does not declare.
        // Returning true keeps MediaPlayer from also calling the completion listener, so
        // STATE_ENDED is not reached.
        mp.setOnErrorListener((p, what, extra) -> {
            Log.e("SimpleExoPlayer", "playback error " + what + "/" + extra + " for " + uri);
            prepared = false;
            setState(STATE_IDLE);
            return true;
        });
        try {
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) mp.setDataSource(uri.getPath());
            else mp.setDataSource(context, uri);
            mp.prepareAsync();
            setState(STATE_BUFFERING);
        } catch (IOException | RuntimeException e) {
            Log.e("SimpleExoPlayer", "cannot open " + uri, e);
            setState(STATE_IDLE);
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        if (prepared && state == STATE_READY) {
            if (playWhenReady) mediaPlayer.start();
            else mediaPlayer.pause();
        }
        notifyListeners();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        long position = Math.max(positionMs, 0);
        if (!prepared) {
            pendingSeekMs = position;
            return;
        }
        mediaPlayer.seekTo((int) Math.min(position, mediaPlayer.getDuration()));
        if (state == STATE_ENDED) {
            // Seeking back from the end makes the media playable again.
            if (playWhenReady) mediaPlayer.start();
            setState(STATE_READY);
        }
    }

    /** There is one window, so the index is not used. */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        seekTo(positionMs);
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : TIME_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : pendingSeekMs;
    }

    /** The media is a whole file, so all of it is available once prepared. */
    @Override
    public long getBufferedPosition() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        state = STATE_IDLE;
        listeners.clear();
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        pendingSeekMs = 0;
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        notifyListeners();
    }

    private void notifyListeners() {
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }
}
