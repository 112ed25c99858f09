/*
 * Plays one track through two MediaPlayer instances kept in static fields and stretches it to a
 * requested session length by replaying loop sections, cross-fading at each jump. Callers set the
 * session type and length, call recalculateMusicLength to turn the track's three markers into loop
 * counts, then call setDataSource, prepare and play. While playing, startPlayProgressUpdater
 * reposts itself every 10 ms on the shared Handler, jumps back to a loop start 2 s before the loop
 * end by swapping the players, and reports the session position to the listener. Fades move a 0 to
 * 100 volume step once per Timer tick.
 */
package com.o12s.musiccare.Helper;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.o12s.musiccare.activities.PlayerActivity;
import com.o12s.musiccare.models.Music;
import com.o12s.musiccare.utils.Constants;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerManager {
    // Max and min volume
    private static final int INT_VOLUME_MAX = 100;
    private static final int INT_VOLUME_MIN = 0;
    private static final float FLOAT_VOLUME_MAX = 1;
    private static final float FLOAT_VOLUME_MIN = 0;

    /**
     * Every progress tick and every release in stop is posted here; a no-argument Handler binds to
     * the Looper of the thread that first initialises this class.
     */
    private static final Handler handler = new Handler();
    /**
     * The player currently heard; it is swapped with fadeMediaPlayer at each loop jump, so code
     * must re-read the field rather than keep a reference.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Second player on the same source, reset to position 0 after each cross-fade so it is ready
     * for the next jump.
     */
    private static MediaPlayer fadeMediaPlayer;
    /**
     * Loop markers in seconds, loaded by recalculateMusicLength; both loops end at timeEndLoop,
     * and the markers are multiplied by 1000 wherever they are compared with player positions in
     * milliseconds.
     */
    private static int timeStartMainLoop;
    private static int timeStartSmallLoop;
    private static int timeEndLoop;
    /**
     * Session position in seconds, including time gained from loops already played, as last
     * reported to the listener.
     */
    private static int currentPosition;
    /**
     * Milliseconds; also the lead time before timeEndLoop at which a jump starts, and the unit of
     * the skip distances.
     */
    public static final int FADE_DURATION = 2000;
    /**
     * Planned repeats of each loop, set by recalculateMusicLength; the counters that follow count
     * jumps already taken and are reset with them.
     */
    private static int nbMainLoop = 0;
    private static int nbSmallLoop = 0;
    private static int mainLoopCounter = 0;
    private static int smallLoopCounter = 0;
    private static MediaPlayerListener listener;
    private static Constants.TYPE_SEANCE lastSeanceTypeSelected;
    /**
     * True from the start of a cross-fade jump until the old player finishes fading out, so ticks
     * during the fade cannot trigger a second jump.
     */
    private static boolean isJumping = false;
    /**
     * Volume steps 0 to 100: iVolume belongs to the player in mediaPlayer and fadeVolume to the
     * other one; updateVolume picks between them by comparing with mediaPlayer.
     */
    private static int iVolume;
    private static int fadeVolume;
    /**
     * Session length in seconds: the requested length from setMusicLength, later replaced by the
     * achievable length in recalculateMusicLength.
     */
    private static int music_length;
    /**
     * Kept so the completion listener can be moved onto whichever player becomes current after a
     * swap.
     */
    private static MediaPlayer.OnCompletionListener onCompletionListener;

    /**
     * Creates the pair of players only when mediaPlayer is null; otherwise it returns the existing
     * current player unchanged.
     */
    public static MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (mustUseCrossFade()) {
                fadeMediaPlayer = new MediaPlayer();
                fadeMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
        }

        return mediaPlayer;
    }

    /**
     * Polling loop that drives looping and progress: each call checks for a jump, updates
     * currentPosition and reposts itself after 10 ms while the current player is still playing, so
     * pausing ends the loop and play restarts it.
     */
    public static void startPlayProgressUpdater() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                // Fires once the position is within FADE_DURATION of the loop end; with
                // timeEndLoop 180 the threshold is 178000 ms. All planned main loops are used
                // before any small loop.
                if (!isJumping && mediaPlayer.getCurrentPosition() >= timeEndLoop * 1000 - FADE_DURATION) {
                    Integer newPosition = null;

                    // We have to jump to the start of the looping section
                    if (nbMainLoop > 0 && mainLoopCounter < nbMainLoop) {
                        Log.d("ALGORITHM", "Looping main loop : " + mainLoopCounter + " out of " + nbMainLoop);
                        mainLoopCounter++;
                        newPosition = (timeStartMainLoop * 1000);
                    } else if (nbSmallLoop > 0 && smallLoopCounter < nbSmallLoop) {
                        Log.d("ALGORITHM", "Looping small loop : " + smallLoopCounter + " out of " + nbSmallLoop);
                        smallLoopCounter++;
                        newPosition = (timeStartSmallLoop * 1000);
                    }

                    // Milliseconds left until the loop end; used both as the seek offset and as
                    // the fade duration so the two players stay aligned.
                    int lengthUntilLoop = timeEndLoop * 1000 - mediaPlayer.getCurrentPosition();
                    if (newPosition != null) {
                        if (mustUseCrossFade()) {
                            isJumping = true;

                            // Swap media players
                            MediaPlayer tmp = fadeMediaPlayer;
                            fadeMediaPlayer = mediaPlayer;
                            mediaPlayer = tmp;
                            mediaPlayer.setOnCompletionListener(onCompletionListener);
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                            fadeMediaPlayer.setOnCompletionListener(null);

                            Log.d("ALGORITHM", "Use cross fade at : " + ((newPosition - lengthUntilLoop)) + "s");
                            // Starting lengthUntilLoop early means the new player reaches the loop
                            // start exactly when the old one reaches timeEndLoop; at 178000 ms
                            // with the main loop at 60 s it seeks to 58000.
                            mediaPlayer.seekTo(newPosition - lengthUntilLoop);
                            iVolume = INT_VOLUME_MIN;
                            fadeVolume = INT_VOLUME_MAX;
                            mediaPlayer.setVolume(FLOAT_VOLUME_MIN, FLOAT_VOLUME_MIN);
                            mediaPlayer.start();
                            // Both fades run on their own Timer threads over the same duration;
                            // the end action rewinds the old player to 0 and clears isJumping.
                            fadeIn(lengthUntilLoop);
                            fadeOut(lengthUntilLoop, fadeMediaPlayer, new Runnable() {
                                @Override
                                public void run() {
                                    isJumping = false;
                                    try {
                                        fadeMediaPlayer.pause();
                                        fadeMediaPlayer.seekTo(0);
                                    } catch (Exception e) {
                                        Log.i("MEDIA_PLAYER", "cannot stop mediaplayer, already stopped");
                                    }
                                }
                            });
                        } else {
                            // Hard jump straight to the loop start, made up to FADE_DURATION
                            // before the loop end.
                            mediaPlayer.seekTo(newPosition);
                        }
                    }
                }

                // setTypeSeance must have been called first, as a switch on a null enum throws
                // NullPointerException.
                switch (lastSeanceTypeSelected) {
                    case L:
                        // Stop once the computed session length is reached
                        if (currentPosition >= music_length) {
                            // currentPosition still holds the previous tick's value, so the stop
                            // comes at most one 10 ms tick after the length is reached.
                            mediaPlayer.stop();
                        } else if (mediaPlayer != null) {
                            // Position in the session, counting the loops already played
                            currentPosition = (mediaPlayer.getCurrentPosition() / 1000)
                                    + (mainLoopCounter * (timeEndLoop - timeStartMainLoop))
                                    + (smallLoopCounter * (timeEndLoop - timeStartSmallLoop));
                        }
                        break;
                    case U:
                        // Position in the session, counting the loops already played
                        if (mediaPlayer != null) {
                            // A jump does not move the reported position: at 178 s a jump to the
                            // 60 s main loop seeks to 58 s and adds one 120 s loop, giving 58 +
                            // 120 = 178.
                            currentPosition = (mediaPlayer.getCurrentPosition() / 1000)
                                    + (mainLoopCounter * (timeEndLoop - timeStartMainLoop))
                                    + (smallLoopCounter * (timeEndLoop - timeStartSmallLoop));
                        }
                        break;
                    case J:
                        // Position in the session, counting the loops already played, minus the start offset
                        if (mediaPlayer != null) {
                            // Subtracting timeStartMainLoop makes the session start at 0, since
                            // for this type recalculateMusicLength returns the main loop start as
                            // the initial position.
                            currentPosition = (mediaPlayer.getCurrentPosition() / 1000)
                                    + (mainLoopCounter * (timeEndLoop - timeStartMainLoop))
                                    + (smallLoopCounter * (timeEndLoop - timeStartSmallLoop)) - timeStartMainLoop;
                        }
                        break;
                }
                // Called on the handler's thread every tick while playing, with both values in
                // seconds; a listener must be set before playback starts.
                listener.onCurrentPositionChanged(currentPosition, music_length);
            }

            // Re-checked because the jump above may have swapped players and the L case may have
            // stopped playback.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                Runnable notificationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        startPlayProgressUpdater();
                    }
                };
                handler.postDelayed(notificationRunnable, 10);
            }
        }
    }

    /**
     * Turns the requested music_length into loop counts for the current session type and replaces
     * it with the length those loops actually give. It returns the start position in milliseconds,
     * which is non-zero only for J. It must run after setTypeSeance and setMusicLength and before
     * play, since it also resets the loop counters.
     */
    public static int recalculateMusicLength(Music music) {
        int initialMusicLength = new Integer(music_length);
        int baseLength = 0;
        int initialPosition = 0;
        timeStartMainLoop = music.getTemps_1();
        timeStartSmallLoop = music.getTemps_2();
        timeEndLoop = music.getTemps_3();
        mainLoopCounter = 0;
        smallLoopCounter = 0;
        nbMainLoop = 0;
        nbSmallLoop = 0;

        // Set basic settings depending on the session type
        switch (lastSeanceTypeSelected) {
            case L:
                // L counts only up to the loop end, U the whole track, and J the track minus the
                // part before the main loop start.
                baseLength = timeEndLoop;
                break;
            case U:
                baseLength = music.getLongueur();
                break;
            case J:
                baseLength = music.getLongueur() - timeStartMainLoop;
                initialPosition = timeStartMainLoop * 1000;
                break;
        }

        int lengthMainLoop = timeEndLoop - timeStartMainLoop;
        int lengthSmallLoop = timeEndLoop - timeStartSmallLoop;
        // Extra seconds to fill with loops; zero or a negative value leaves both counts at 0, and
        // music_length becomes the base length.
        int lengthToAdd = music_length - baseLength;

        // Based on the total selected music length, calculate the number of loops needed
        if (lengthToAdd > 0) {
            // Needs timeEndLoop greater than timeStartMainLoop here, or the integer division
            // throws ArithmeticException.
            nbMainLoop = lengthToAdd / lengthMainLoop;
            lengthToAdd -= nbMainLoop * lengthMainLoop;
            // A remainder close to a whole main loop (within half a small loop) is rounded up to
            // one more main loop; otherwise it is filled with small loops, rounding up when the
            // shortfall is under half a small loop. With a 240 s track, markers 60, 120 and 180,
            // and type U: a 700 request gives 3 main loops with 100 left, a shortfall of 20 < 30,
            // so 4 loops and 720. A 650 request leaves 50, a shortfall of 70, then 0 small loops
            // with a shortfall of 10 < 30, so one small loop and 660.
            if ((lengthMainLoop - lengthToAdd) < lengthSmallLoop / 2) {
                nbMainLoop++;
            } else {
                nbSmallLoop = lengthToAdd / (timeEndLoop - timeStartSmallLoop);
                if ((lengthSmallLoop - lengthToAdd) < lengthSmallLoop / 2) {
                    nbSmallLoop++;
                }
            }
        }

        Log.d("ALGORITHM", " baseTime = " + baseLength + "  mainLoop = " + nbMainLoop + "x" + lengthMainLoop + "  smallLoop = " + nbSmallLoop + "x" + lengthSmallLoop + " musicDuration= " + music.getLongueur());
        // Achievable length in seconds, which the progress updater and the L stop test use from
        // here on.
        music_length = baseLength + (nbMainLoop * lengthMainLoop) + (nbSmallLoop * lengthSmallLoop);
        Log.d("ALGORITHM", " musicLength = " + music_length + " for an intitial value of :  " + initialMusicLength);
        return initialPosition;
    }

    public static void setMusicLength(int length) {
        music_length = length;
    }

    public static void setTypeSeance(Constants.TYPE_SEANCE type) {
        lastSeanceTypeSelected = type;
    }

    /**
     * Starts the current player and the progress loop; with a positive fadeDuration in
     * milliseconds it starts silent and ramps up, otherwise it starts at full volume.
     */
    public static void play(int fadeDuration) {
        Runnable notification = new Runnable() {
            public void run() {
                startPlayProgressUpdater();
            }
        };
        handler.postDelayed(notification, 10);
        if (fadeDuration > 0) {
            iVolume = INT_VOLUME_MIN;
        } else {
            iVolume = INT_VOLUME_MAX;
        }

        // Delta 0 applies the chosen step to the player without changing it, so playback does not
        // begin at a stale volume.
        updateVolume(0);
        getMediaPlayer().start();
        isJumping = false;

        if (fadeDuration > 0) {
            fadeIn(fadeDuration);
        }
    }

    /**
     * Raises iVolume by one step per tick from a daemon Timer thread until it reaches 100; it acts
     * on whatever player mediaPlayer holds at that tick.
     */
    private static void fadeIn(int fadeDuration) {
        final Timer timer = new Timer(true);
        TimerTask fadeInTask = new TimerTask() {
            @Override
            public void run() {
                updateVolume(1);
                if (iVolume == INT_VOLUME_MAX) {
                    timer.cancel();
                    timer.purge();
                }
            }
        };

        // Calculate the number of fade steps
        int numberOfSteps = 100;

        // Calculate fade delta time
        int delta = fadeDuration / numberOfSteps;

        // If the fade delta time is too low, set a minimal one
        if (delta <= 0) {
            // Durations under 100 ms round down to 0, which Timer rejects as a period, so the step
            // is at least 1 ms; 2000 gives 20 ms steps over about 2 s, and 50 gives 1 ms steps
            // over about 100 ms.
            delta = 1;
        }

        // The first step comes after one delta, then one every delta; the task cancels its own
        // timer once the target is reached.
        timer.schedule(fadeInTask, delta, delta);
    }

    /**
     * Fades the current player out over fadeDuration ms, or silences it at once when that is 0,
     * then pauses it; with stop true it also clears isJumping and tells the listener on the UI
     * thread.
     */
    public static void pause(int fadeDuration, boolean stop) {
        if (fadeDuration > 0) {
            iVolume = INT_VOLUME_MAX;
        } else {
            iVolume = INT_VOLUME_MIN;
        }

        updateVolume(0);

        Runnable end = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }

                if (stop) {
                    isJumping = false;
                    // The end action may run on a Timer thread, so the listener is called through
                    // the activity's UI thread.
                    PlayerActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onMediaPlayerStop();
                        }
                    });
                }
            }
        };
        if (fadeDuration > 0) {
            fadeOut(fadeDuration, mediaPlayer, end);
        } else {
            // Without a fade, the end action runs on the caller's thread.
            end.run();
        }
    }

    /**
     * Lowers the given player's step by one per tick and runs end on the Timer thread once that
     * step is 0; the counter read depends on whether the player is currently mediaPlayer, so a
     * player swapped mid-fade switches counters.
     */
    private static void fadeOut(int fadeDuration, final MediaPlayer fadeOutplayer, final Runnable end) {
        final Timer timer = new Timer(true);
        TimerTask fadeInTask = new TimerTask() {
            @Override
            public void run() {
                updateVolume(fadeOutplayer, -1);
                int currentVolume = fadeOutplayer == mediaPlayer ? iVolume : fadeVolume;
                if (currentVolume == INT_VOLUME_MIN) {
                    timer.cancel();
                    timer.purge();
                    end.run();
                }
            }
        };

        // Calculate the number of fade steps
        int numberOfSteps = 100;

        // Calculate fade delta time
        long delta = fadeDuration / numberOfSteps;

        // If the fade delta time is too low, set a minimal one
        if (delta <= 0) {
            delta = 1;
        }

        // Starting from 100, the end action runs after 100 ticks; starting from 0, it runs after
        // the first tick.
        timer.schedule(fadeInTask, delta, delta);
    }

    private static void updateVolume(int delta) {
        updateVolume(mediaPlayer, delta);
    }

    /**
     * Adds delta to the player's step, clamps it to 0..100, stores it back and sets the float
     * volume 1 - ln(100 - v) / ln(100): 0 gives 0, 50 about 0.15, 90 gives 0.5, 99 gives 1, and
     * 100 gives ln(0) = -Infinity, which the clamp turns into 1. A null player only updates the
     * counter.
     */
    private static void updateVolume(final MediaPlayer fadeOutplayer, int delta) {
        int currentVolume = fadeOutplayer == mediaPlayer ? iVolume : fadeVolume;

        // Calculate the new volume
        currentVolume += delta;

        // Make sure the new volume respects the limits
        if (currentVolume < INT_VOLUME_MIN)
            currentVolume = INT_VOLUME_MIN;
        else if (currentVolume > INT_VOLUME_MAX)
            currentVolume = INT_VOLUME_MAX;


        if (fadeOutplayer == mediaPlayer) {
            iVolume = currentVolume;
        } else {
            fadeVolume = currentVolume;
        }

        // Calculate the volume in float
        float volume = 1 - (float) Math.log(INT_VOLUME_MAX - currentVolume) / (float) Math.log(INT_VOLUME_MAX);

        // Make sure the new volume respects the limits
        if (volume < FLOAT_VOLUME_MIN)
            volume = FLOAT_VOLUME_MIN;
        else if (volume > FLOAT_VOLUME_MAX)
            volume = FLOAT_VOLUME_MAX;

        // Set the new volume
        if (fadeOutplayer != null)
            fadeOutplayer.setVolume(volume, volume);
    }

    /**
     * Fades both players out over fadeDuration ms, then pauses, releases and nulls each one on the
     * handler's thread, so a later getMediaPlayer call builds a new pair.
     */
    public static void stop(int fadeDuration) {
        try {
            // With a fade, the current player starts from full; fadeVolume is not reset, so the
            // other player, whose step is 0 unless a cross-fade is running, is released after the
            // first tick.
            if (fadeDuration > 0) {
                iVolume = INT_VOLUME_MAX;
            } else {
                iVolume = INT_VOLUME_MIN;
            }
            isJumping = false;
            fadeOut(fadeDuration, mediaPlayer, new Runnable() {
                @Override
                public void run() {
                    // Timer callbacks run on the Timer's own thread, so the release is posted to
                    // the handler instead.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                                mediaPlayer.release();
                            }
                            mediaPlayer = null;
                        }
                    });
                }
            });

            fadeOut(fadeDuration, fadeMediaPlayer, new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fadeMediaPlayer != null) {
                                fadeMediaPlayer.pause();
                                fadeMediaPlayer.release();
                            }
                            fadeMediaPlayer = null;
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setListener(MediaPlayerListener mediaPlayerListener) {
        listener = mediaPlayerListener;
    }

    /**
     * Both players must hold the same track so a jump can seek the second one to the matching
     * position.
     */
    public static void setDataSource(String path) throws IOException {
        getMediaPlayer().setDataSource(path);
        if (mustUseCrossFade()) {
            fadeMediaPlayer.setDataSource(path);
        }
    }

    /**
     * Synchronous prepare of both players; it must follow setDataSource.
     */
    public static void prepare() throws IOException {
        getMediaPlayer().prepare();
        if (mustUseCrossFade()) {
            fadeMediaPlayer.prepare();
        }
    }

    /**
     * Resets only when both players exist; if either is null, neither is reset.
     */
    public static void reset() {
        if (mediaPlayer != null && fadeMediaPlayer != null) {
            mediaPlayer.reset();
            fadeMediaPlayer.reset();
        }
    }

    /**
     * Stored so the jump in startPlayProgressUpdater can move it to the new current player.
     */
    public static void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
        getMediaPlayer().setOnCompletionListener(listener);
    }

    public static void forward30sec() {
        // At or before the loop end, it jumps to 5000 ms (FADE_DURATION * 5 / 2) before that end,
        // so the jump threshold is hit 3 s later; a 180 s loop end seeks to 175000. Past the loop
        // end, it skips 30000 ms ahead.
        if (mediaPlayer.getCurrentPosition() > timeEndLoop * 1000) {
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + (FADE_DURATION * 15));
        } else {
            mediaPlayer.seekTo(timeEndLoop * 1000 - (FADE_DURATION * 5 / 2));
            Log.d("ALGORITHM", "Forward to : " + mediaPlayer.getCurrentPosition());
        }
    }

    public static void seekPlayer(int duration) {
        // Relative seek by duration ms, which may be negative; unlike backward30sec, the target is
        // not clamped.
        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + duration);
    }

    public static void backward30sec() {
        // Goes back 30000 ms, never below 0.
        mediaPlayer.seekTo(Math.max(mediaPlayer.getCurrentPosition() - (FADE_DURATION * 15), 0));
    }

    /**
     * Returns true unconditionally, so the second player is always built and the cross-fade branch
     * is always taken.
     */
    public static boolean mustUseCrossFade() {
        return true;
    }

    // Interfaces
    public interface MediaPlayerListener {
        /**
         * Both arguments are in seconds; called on every progress tick while playing.
         */
        void onCurrentPositionChanged(int currentPositionSec, int musicLengthSec);

        /**
         * Called on the UI thread after pause is called with stop set to true.
         */
        void onMediaPlayerStop();
    }
}
