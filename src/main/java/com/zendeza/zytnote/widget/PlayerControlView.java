package com.zendeza.zytnote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.zendeza.zytnote.R;

import java.util.Locale;

/**
 * Playback controls for a Player: play/pause, the position, a seek bar and the duration. Play,
 * pause and seeks go through the ControlDispatcher, which a screen can replace to follow them.
 */
public class PlayerControlView extends LinearLayout implements Player.EventListener {

    /** Carries out the control view's requests on the player; each returns whether it was done. */
    public static class ControlDispatcher {
        public boolean dispatchSeekTo(Player player, int windowIndex, long positionMs) {
            player.seekTo(windowIndex, positionMs);
            return true;
        }

        public boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady) {
            player.setPlayWhenReady(playWhenReady);
            return true;
        }

        /** Called while the seek bar is dragged; the seek itself comes on release. */
        public boolean dispatchScrubTo(Player player, int windowIndex, long positionMs) {
            return true;
        }
    }

    private static final int UPDATE_INTERVAL_MS = 200;

    private final ImageView playButton;
    private final TextView positionView;
    private final TextView durationView;
    private final SeekBar seekBar;
    private final Runnable updateProgressAction = this::updateProgress;
    private final Runnable hideAction = () -> setVisibility(GONE);
    private Player player;
    private ControlDispatcher controlDispatcher = new ControlDispatcher();
    private int showTimeoutMs = 5000;
    private boolean scrubbing;

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        playButton = new ImageView(context);
        playButton.setImageResource(R.drawable.ic_replay_start);
        playButton.setOnClickListener(v -> dispatchPlayPause());
        addView(playButton, new LayoutParams(size, size));
        positionView = new TextView(context);
        addView(positionView);
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        durationView = new TextView(context);
        addView(durationView);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (!fromUser || player == null) return;
                positionView.setText(format(progress));
                controlDispatcher.dispatchScrubTo(player, player.getCurrentWindowIndex(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                scrubbing = true;
                removeCallbacks(hideAction);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                scrubbing = false;
                if (player != null) {
                    controlDispatcher.dispatchSeekTo(player, player.getCurrentWindowIndex(), bar.getProgress());
                }
                scheduleHide();
            }
        });
    }

    public void setPlayer(Player player) {
        if (this.player != null) this.player.removeListener(this);
        this.player = player;
        if (player != null) player.addListener(this);
        updateProgress();
    }

    /** How long the controls stay after the last use; 0 or less keeps them shown. */
    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
        scheduleHide();
    }

    public void setControlDispatcher(ControlDispatcher dispatcher) {
        controlDispatcher = dispatcher == null ? new ControlDispatcher() : dispatcher;
    }

    /** What the play/pause button does: plays when paused or ended (from the start), else pauses. */
    public void dispatchPlayPause() {
        if (player == null) return;
        setVisibility(VISIBLE);
        boolean play = !player.getPlayWhenReady() || player.getPlaybackState() == Player.STATE_ENDED;
        if (play && player.getPlaybackState() == Player.STATE_ENDED) {
            controlDispatcher.dispatchSeekTo(player, player.getCurrentWindowIndex(), 0);
        }
        controlDispatcher.dispatchSetPlayWhenReady(player, play);
        scheduleHide();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updateProgress();
    }

    private void scheduleHide() {
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0) postDelayed(hideAction, showTimeoutMs);
    }

    private void updateProgress() {
        removeCallbacks(updateProgressAction);
        boolean playing = player != null && player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
        playButton.setImageResource(playing ? R.drawable.ic_replay_pause : R.drawable.ic_replay_start);
        long duration = player == null ? 0 : Math.max(player.getDuration(), 0);
        long position = player == null ? 0 : Math.max(player.getCurrentPosition(), 0);
        durationView.setText(format(duration));
        if (!scrubbing) {
            seekBar.setMax((int) duration);
            seekBar.setProgress((int) position);
            positionView.setText(format(position));
        }
        if (playing) postDelayed(updateProgressAction, UPDATE_INTERVAL_MS);
    }

    private static String format(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, " %d:%02d ", s / 60, s % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(updateProgressAction);
        removeCallbacks(hideAction);
    }
}
