/*
 * Plays one sound or video file through JavaFX inside a Swing panel, either as a full MediaPlayer
 * shown in a MediaView or as a lightweight AudioClip when the settings ask for clip playback. The
 * constructor creates the JFXPanel and then, on the JavaFX thread, calls initializePlayer and
 * builds the scene, so the player exists before the view is attached to it. Player callbacks fill
 * in duration and size, and they report status through setStatus, which forwards the status to
 * onStatusChanged on the Swing thread. While playing, a daemon ticker thread advances
 * currentTimeSeconds in tenths of a second and calls onCurrentTimeSecondsUpdate, which can start a
 * volume fade-out. Start and stop times are kept in the settings as fractions of the duration and
 * turned into seconds on demand.
 */
package media;

import core.AbstractGui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.media.AudioClip;
import javafx.scene.media.Media;
import javafx.scene.media.MediaException;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

public class SoundVideoPanel extends ImagePanel {
    
    /**
     * Display texts shared by the status enum below; SoundVideoStatus.toString returns these
     * strings.
     */
    public final static String UNKNOWN_TEXT = "Unknown";
    public final static String READY_TEXT = "Ready";
    public final static String PLAYING_TEXT = "Playing";
    public final static String PAUSED_TEXT = "Paused";
    public final static String STOPPED_TEXT = "Stopped";
    public final static String ENDED_TEXT = "Ended";
    public final static String STALLED_TEXT = "Stalled";
    public final static String ERROR_TEXT = "Error";
    
    protected SoundVideoSettings soundVideoSettings;
    
    protected MediaPanel mediaPanel;
    protected JFXPanel jFXPanel;
    
    /**
     * Length in seconds; it stays 0 until the player's ready callback reads it from the media, so
     * every relative-to-seconds conversion yields 0 before then.
     */
    protected float duration;
    /**
     * Both stay 0 until the media is ready; isAudioOnly treats a 0 in either as a file without
     * video.
     */
    protected int mediaWidth, mediaHeight;
    
    protected Media media;
    protected MediaPlayer mediaPlayer;
    protected MediaView mediaView;
    protected AudioClip audioClip;
    protected boolean mediaOK;
    protected SoundVideoStatus status;
    protected boolean autoHidePanel;
    protected boolean mute;
    /**
     * Playback position estimated by the ticker thread by counting tenths of a second, not read
     * back from the player.
     */
    protected float currentTimeSeconds;
    protected Thread currentTimeSecondsThread;
    /**
     * Number of live ticker threads, kept at 0 or 1 by the start and halt methods; it is volatile
     * because the ticker loop reads it without holding the lock to learn that it has been halted.
     */
    protected volatile int currentTimeSecondsThreadCounter;
    /**
     * Tells an interrupted ticker whether to rewind (stop) or keep its position (pause).
     */
    protected boolean stopRequested;
    protected boolean soundVolumeIsFading;
    /**
     * Volume on a 0 to 100 scale, shared between a fade thread and the JavaFX tasks it posts.
     */
    protected int currentVolumeInFading;
    
    /**
     * Player states reported to onStatusChanged; each carries its display text and a number from 0
     * to 7 in declaration order.
     */
    public enum SoundVideoStatus {
        UNKNOWN(UNKNOWN_TEXT, 0),
        READY(READY_TEXT, 1),
        PLAYING(PLAYING_TEXT, 2),
        PAUSED(PAUSED_TEXT, 3),
        STOPPED(STOPPED_TEXT, 4),
        ENDED(ENDED_TEXT, 5),
        STALLED(STALLED_TEXT, 6),
        ERROR(ERROR_TEXT, 7);

        private String enumStatus;
        private int statusNumber;

        private SoundVideoStatus(final String status, final int statusNumber) {
            this.enumStatus = status;
            this.statusNumber = statusNumber;
        }
        
        public int getStatusNumber() {
            return statusNumber;
        }

        @Override
        public String toString() {
            return enumStatus;
        }
    }

    public SoundVideoPanel(final SoundVideoSettings initialSoundVideoSettings, final int initialWidth, final int initialHeight, final MediaPanel mPanel, final boolean autoHide) {
        super(null, "Audio only", initialWidth, initialHeight, true, mPanel);
        mediaPanel = mPanel;
        soundVideoSettings = initialSoundVideoSettings;
        autoHidePanel = autoHide;
        mute = false;
        soundVolumeIsFading = false;
        status = SoundVideoStatus.UNKNOWN;
        currentTimeSecondsThread = null;
        currentTimeSecondsThreadCounter = 0;

        // Constructing a JFXPanel starts the JavaFX runtime, so it has to come before the
        // Platform.runLater calls below.
        jFXPanel = new JFXPanel();
        jFXPanel.setOpaque(false);
        this.add(jFXPanel, BorderLayout.CENTER);
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent e) {
                // Sizes are applied on the JavaFX thread using the panel's inherited width and
                // height; the null check covers resizes that arrive before the scene task has
                // created the view.
                Platform.runLater(() -> {
                    jFXPanel.setPreferredSize(new Dimension(width, height));
                    jFXPanel.setBounds(0, 0, width, height);
                    if (mediaView != null) {
                        mediaView.setFitWidth(width);
                        mediaView.setFitHeight(height);
                    }
                });
            }
        });

        // Keeps the JavaFX runtime alive when its last window closes, so that later runLater calls
        // from this panel still execute.
        Platform.setImplicitExit(false);
        Platform.runLater(() -> {
            try {
                initializePlayer(getFilePathName());
                Group root = new Group();
                Scene scene = new Scene(root, initialWidth, initialHeight, Color.TRANSPARENT);
                mediaView = new MediaView();
                mediaView.setMediaPlayer(mediaPlayer);
                mediaView.setSmooth(true);
                // Ratio is not preserved, so the video is stretched to exactly fill the panel
                // size.
                mediaView.setPreserveRatio(false);
                mediaView.setFitHeight(initialHeight);
                mediaView.setFitWidth(initialWidth);
                ((Group) scene.getRoot()).getChildren().add(mediaView);
                jFXPanel.setScene(scene);
                // A filter sees the release before any node handles it; only a double click is
                // forwarded to the owning media panel.
                scene.addEventFilter(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(final MouseEvent mouseEvent) {
                        if (mouseEvent.getClickCount() == 2) {
                            mediaPanel.executeDoubleClickAction();
                        }
                    }
                });
            } catch (MediaException exception) {
                AbstractGui.showErrorMessageWithBeep("Error (" + exception.getType() + "): " + exception.getMessage() + " (when creating a view for file " + getFilePathName() + ")",
                        "Error when creating a view");
            }
        });
    }

    /**
     * Resets every media field first, so a null file name leaves the panel with no media, no
     * player and no clip. A failure while creating Media leaves media null, and
     * createNewMediaPlayer then returns without a player.
     */
    public void initializePlayer(final String fName) {

        mediaOK = false;
        duration = 0;
        mediaWidth = 0;
        mediaHeight = 0;
        media = null;
        mediaPlayer = null;
        audioClip = null;
                
        if (fName != null) {
            final String resourceURIFormat = new File(fName).toURI().toString();
            
            // create media
            try {
                media = new Media(resourceURIFormat);
                // Errors found after construction arrive through this callback and only clear
                // mediaOK; status is not changed here.
                media.setOnError(() -> {
                    // Handle asynchronous error in javafx.scene.media
                    mediaOK = false;
                    AbstractGui.showErrorMessageWithBeep(getErrorMessage(media.getError()), "Error when opening a sound or video file");
                });
            } catch (MediaException exception) {
                AbstractGui.showErrorMessageWithBeep(getErrorMessage(exception), "Error when opening a sound or video file");
            }
            
            // create player
            createNewMediaPlayer();
            
            // create audio clip
            if (soundVideoSettings.isPlayAsClip()) {
                audioClip = new AudioClip(resourceURIFormat);
            }
        }
    }
    
    /**
     * Installs the callbacks that turn player events into statuses. Besides the constructor path,
     * it is called again from the halted callback to replace a dead player with a fresh one on the
     * same media.
     */
    private void createNewMediaPlayer() {
        
        // create media player, on event setup or error
        try {
            if (media == null) {
                return;
            }
            mediaPlayer = new MediaPlayer(media);
            // Calls the hook directly with ERROR and leaves the status field unchanged.
            mediaPlayer.setOnError(() -> {
                onStatusChanged(SoundVideoStatus.ERROR);
                AbstractGui.showErrorMessageWithBeep(getErrorMessage(mediaPlayer.getError()), "Error when opening or playing a sound or a video file");
            });
            // Duration and size are only valid once the player is ready, so they are read here
            // rather than when the Media is constructed.
            mediaPlayer.setOnReady(() -> {
                mediaOK = true;
                duration = (float) media.getDuration().toSeconds();
                mediaWidth = media.getWidth();
                mediaHeight = media.getHeight();
                if (autoHidePanel) {
                    SwingUtilities.invokeLater(() -> setVisible(false));
                }
                if (isAudioOnly()) {
                    SwingUtilities.invokeLater(() -> setBorder(BorderFactory.createLineBorder(java.awt.Color.BLACK)));
                }
                setStatus(SoundVideoStatus.READY);
            });
            // Each time playback starts, the player jumps to the tracked position and gets the
            // stop time and volume from the settings. For example, with currentTimeSeconds 12.5
            // and a stop fraction of 0.5 on a 60 s file, it seeks to 12.5 s and stops at 30 s.
            mediaPlayer.setOnPlaying(() -> {
                mediaPlayer.seek(Duration.seconds(currentTimeSeconds));
                mediaPlayer.setStopTime(Duration.seconds(getStopTimeSeconds()));
                mediaPlayer.setVolume(getSoundVolume());
                setStatus(SoundVideoStatus.PLAYING);
            });
            mediaPlayer.setOnPaused(() -> {
                setStatus(SoundVideoStatus.PAUSED);
            });
            mediaPlayer.setOnStopped(() -> {
                if (autoHidePanel) {
                    SwingUtilities.invokeLater(() -> setVisible(false));
                }
                setStatus(SoundVideoStatus.STOPPED);
            });
            mediaPlayer.setOnEndOfMedia(() -> {
                // With auto-hide, reaching the end also hides the panel and stops the player,
                // which resets the ticker position.
                if (autoHidePanel) {
                    SwingUtilities.invokeLater(() -> setVisible(false));
                    stopPlaying();
                }
                setStatus(SoundVideoStatus.ENDED);
            });
            // A halted player cannot be reused, so the error is reported and a replacement player
            // is built.
            mediaPlayer.setOnHalted(() -> {
                setStatus(SoundVideoStatus.ERROR);
                createNewMediaPlayer();
            });
        } catch (MediaException exception) {
            AbstractGui.showErrorMessageWithBeep(getErrorMessage(exception), "Error when opening or playing a sound or a video file");
        }
    }
    
    //////////////////////
    // GETTERS / SETTERS

    public SoundVideoSettings getsoundVideoSettings() {
        return soundVideoSettings;
    }
    
    /**
     * Also true before the media is ready, because both dimensions start at 0.
     */
    public boolean isAudioOnly() {
        if (mediaWidth == 0 || mediaHeight == 0) {
            return true;
        }
        return false;
    }
    
    public String getFilePathName() {
        return soundVideoSettings.getFilePathName();
    }
    
    public float getSoundVolume() {
        return soundVideoSettings.getSoundVolume();
    }
    
    /**
     * The new volume is saved in any state, but it is pushed to the clip or player only while
     * playing; otherwise the playing callback or resumePlaying applies it at the next start.
     */
    public void setSoundVolume(final float soundVol) {
        soundVideoSettings.setSoundVolume(soundVol);
        if (status == SoundVideoStatus.PLAYING) {
            Platform.runLater(() -> {
                if (isPlayAsClip()) {
                    audioClip.setVolume(soundVol);
                } else {
                    mediaPlayer.setVolume(soundVol);
                }
            });
        }
    }
    
    public boolean isMute() {
        return mute;
    }

    public void setMute(final boolean mute) {
        this.mute = mute;
        Platform.runLater(() -> {
            mediaPlayer.setMute(mute);
        });
    }

    public int getMediaWidth() {
        return mediaWidth;
    }
    
    public int getMediaHeight() {
        return mediaHeight;
    }
    
    public float getDuration() {
        return duration;
    }
    
    /**
     * Returns the position as a fraction of the length, e.g. 30 s of 120 s gives 0.25; with
     * duration still 0 the float division yields NaN or infinity.
     */
    public float getCurrentTime() {
        return currentTimeSeconds / duration;
    }

    public float getCurrentTimeSeconds() {
        return currentTimeSeconds;
    }

    public float getStartTime() {
        return soundVideoSettings.getStartTime();
    }
    
    /**
     * Converts the stored start fraction to seconds, e.g. 0.1 of a 200 s file is 20 s.
     */
    public float getStartTimeSeconds() {
        return duration * getStartTime();
    }
    
    public void setStartTime(final float startT) {
        soundVideoSettings.setStartTime(startT);
    }
    
    public float getStopTime() {
        return soundVideoSettings.getStopTime();
    }
    
    public float getStopTimeSeconds() {
        return duration * getStopTime();
    }

    public void setStopTime(final float stopT) {
        soundVideoSettings.setStopTime(stopT);
        // The stop time is also pushed to the live player at once, converted with the duration
        // known at that moment.
        Platform.runLater(() -> mediaPlayer.setStopTime(Duration.seconds(duration * stopT)));
    }
    
    /**
     * Reads the player's cycle count on the JavaFX thread and blocks until the task has run, so it
     * must not be called from that thread. The player's indefinite value -1 is reported as 0, and
     * an interruption or task failure returns 1.
     */
    public int getCycleCount() {
        FutureTask<Integer> query = new FutureTask<>(() -> mediaPlayer.getCycleCount() == -1 ? 0 : mediaPlayer.getCycleCount());
        Platform.runLater(query);
        try {
            return query.get();
        } catch (InterruptedException | ExecutionException e) {
            return 1;
        }
    }

    public void setCycleCount(final int cycleCount) {
        // Uses the same convention in reverse: 0 from the caller means repeat indefinitely (-1).
        Platform.runLater(() -> mediaPlayer.setCycleCount(cycleCount == 0 ? -1 : cycleCount));
    }

    public boolean isPlayAsClip() {
        return soundVideoSettings.isPlayAsClip();
    }
    
    public void setPlayAsClip(final boolean clip) {
        soundVideoSettings.setPlayAsClip(clip);
        // Builds the clip lazily on the JavaFX thread when one does not exist yet; an existing
        // clip is kept even when clip mode is switched off.
        if (audioClip == null) {
            final String resourceURIFormat = new File(getFilePathName()).toURI().toString();
            Platform.runLater(() -> {
                audioClip = new AudioClip(resourceURIFormat);
            });
        }
    }
    
    ///////////
    // AUDIO

    /**
     * The current time in seconds of this audio panel is incremented by 1/10 every one tenth of second
     * until the stop time (or the duration when played as a clip) is reached, so that the progress
     * can be monitored while playing.
     */
    public synchronized void startcurrentTimeSecondsThread() {
        // The counter ensures at most one ticker runs; a second call while one is running returns
        // without effect.
        if (currentTimeSecondsThreadCounter > 0) {
            return;
        }
        currentTimeSecondsThreadCounter++;
        currentTimeSecondsThread = new Thread(() -> {
            try {
                // Loop limit: for example, a stop fraction of 0.5 on a 60 s file gives 30 s, about
                // 300 ticks. A halt lowers the counter below 1, which also ends the loop after the
                // current sleep.
                while (currentTimeSeconds < (isPlayAsClip() ? duration : getStopTimeSeconds()) && currentTimeSecondsThreadCounter == 1) {
                    Thread.sleep(100);
                    currentTimeSeconds += 0.1;
                    onCurrentTimeSecondsUpdate(currentTimeSeconds);
                }
                // A clip gives no end callback, so the ticker itself reports READY when it reaches
                // the clip's duration.
                if (isPlayAsClip() && audioClip != null) {
                    setStatus(SoundVideoStatus.READY);
                }
                // Snaps the position to the limit to absorb the drift from adding 0.1 in float.
                currentTimeSeconds = isPlayAsClip() ? duration : getStopTimeSeconds();
            } catch (InterruptedException e) {
                // A stop rewinds to 0 for a clip or to the start time otherwise; a pause keeps the
                // position so playback resumes from there.
                if (stopRequested) {
                    stopRequested = false;
                    currentTimeSeconds = isPlayAsClip() ? 0f : getStartTimeSeconds();
                }
            }
            onCurrentTimeSecondsUpdate(currentTimeSeconds);
            // The field is cleared only if it still refers to this thread, so a ticker that was
            // halted and replaced does not erase its successor's reference or counter.
            synchronized (SoundVideoPanel.this) {
                if (currentTimeSecondsThread == Thread.currentThread()) {
                    currentTimeSecondsThread = null;
                    if (currentTimeSecondsThreadCounter > 0) {
                        currentTimeSecondsThreadCounter--;
                    }
                }
            }
        });
        currentTimeSecondsThread.setDaemon(true);
        currentTimeSecondsThread.start();
    }
    
    /**
     * Interrupts the ticker and clears its reference at once, letting a new ticker start right
     * away; stopReq is stored first so the interrupted thread knows whether to rewind.
     */
    public synchronized void haltCurrentTimeSecondsThread(final boolean stopReq) {
        stopRequested = stopReq;
        if (currentTimeSecondsThread != null) {
            currentTimeSecondsThread.interrupt();
            currentTimeSecondsThread = null;
            if (currentTimeSecondsThreadCounter > 0) {
                currentTimeSecondsThreadCounter--;
            }
        }
    }
    
    public void resumePlaying() {
        // Runs on the JavaFX thread; the ticker is started afterwards even if starting playback
        // threw an error.
        Platform.runLater(() -> {
            try {
                if (isPlayAsClip()) {
                    // A clip takes the cycle count set on the media player, so the player must
                    // exist even in clip mode. When muted, the clip plays at volume 0.
                    audioClip.setCycleCount(mediaPlayer.getCycleCount());
                    audioClip.play(mute ? 0f : getSoundVolume());
                    
                } else if (mediaPlayer != null) {
                    // Calling play on a player that is already playing fires no playing callback,
                    // so in that case the seek, stop time and volume are applied here directly.
                    if (mediaPlayer.getStatus() != MediaPlayer.Status.PLAYING) {
                        mediaPlayer.play();
                        
                    } else {
                        mediaPlayer.seek(Duration.seconds(currentTimeSeconds));
                        mediaPlayer.setStopTime(Duration.seconds(getStopTimeSeconds()));
                        mediaPlayer.setVolume(getSoundVolume());
                    }
                }
                setStatus(SoundVideoStatus.PLAYING);
            } catch (MediaException exception) {
                AbstractGui.showErrorMessageWithBeep("Error (" + exception.getType() + "): " + exception.getMessage() + " (when playing file " + getFilePathName() + ")",
                        "Error when playing a sound or video");
            }
            startcurrentTimeSecondsThread();
        });
    }

    public void startPlayingFromTime(final float relativeTime) {
        // Turns a fraction of the length into seconds before playing, e.g. 0.25 of an 80 s file
        // starts at 20 s.
        currentTimeSeconds = relativeTime * duration;
        resumePlaying();
    }

    public void startPlaying() {
        startPlayingFromTime(isPlayAsClip() ? 0f : getStartTime());
        
        MediaPanel.FadePatterns currentFadePattern = mediaPanel.getCurrentFadePattern();
        // A fade-in is started only for player playback, when no fade is running and the media
        // panel's pattern is not NO_FADE.
        if (!isPlayAsClip() && !soundVolumeIsFading && currentFadePattern != MediaPanel.FadePatterns.NO_FADE) {
            soundFadeIn(currentFadePattern.getFadeStep());
        }
    }
    
    public void pausePlaying() {
        Platform.runLater(() -> {
            try {
                // Only the media player can pause; clips are never paused here, so their ticker
                // keeps running.
                if (!isPlayAsClip() && mediaPlayer != null && (mediaPlayer.getStatus() == MediaPlayer.Status.PLAYING || mediaPlayer.getStatus() == MediaPlayer.Status.STALLED)) {
                    mediaPlayer.pause();
                    haltCurrentTimeSecondsThread(false);
                }
            } catch (MediaException exception) {
                AbstractGui.showErrorMessageWithBeep("Error (" + exception.getType() + "): " + exception.getMessage() + " (when pausing file " + getFilePathName() + ")",
                        "Error when pausing a sound or video");
            }
        });
    }

    public void stopPlaying() {
        Platform.runLater(() -> {
            if (isPlayAsClip() && audioClip != null) {
                audioClip.stop();
                setStatus(SoundVideoStatus.STOPPED);
                
            } else if (mediaPlayer != null) {
                if (mediaPlayer.getStatus() == MediaPlayer.Status.PLAYING || mediaPlayer.getStatus() == MediaPlayer.Status.PAUSED || mediaPlayer.getStatus() == MediaPlayer.Status.STALLED) {
                    mediaPlayer.stop();
                }
            }
            // A running ticker rewinds the position itself once interrupted; without one, the
            // position is reset here.
            if (currentTimeSecondsThread != null) {
                haltCurrentTimeSecondsThread(true);
            } else {
                currentTimeSeconds = getStartTimeSeconds();
            }
        });
    }

    public SoundVideoStatus getStatus() {
        return status;
    }

    /**
     * The field is updated on the calling thread, while the hook always runs on the Swing thread.
     */
    private void setStatus(final SoundVideoStatus newStatus) {
        status = newStatus;
        SwingUtilities.invokeLater(() -> onStatusChanged(newStatus));
    }
    
    ///////////////////////////
    // CUSTOMIZABLE METHODS

    /* Method which can be customized.*/
    public void onStatusChanged(final SoundVideoStatus newStatus) {
    }
    
    /* Method which can be customized.*/
    public void onCurrentTimeSecondsUpdate(final float newCurrentTimeSeconds) {
        MediaPanel.FadePatterns currentFadePattern = mediaPanel.getCurrentFadePattern();
        // Fade-out starts when the remaining time equals the fade length: 100 / step volume steps
        // of 50 ms each. For example, step 5 gives 20 steps, or 1 s, so on a 60 s file it starts
        // at 59 s. It is measured against the full duration, not the stop time.
        if (!soundVideoSettings.isPlayAsClip() && !soundVolumeIsFading && currentFadePattern != MediaPanel.FadePatterns.NO_FADE
                && newCurrentTimeSeconds >= getDuration() - 100f / currentFadePattern.getFadeStep() * 50f / 1000f) {
            soundFadeOut(currentFadePattern.getFadeStep());
        }
    }
    
    //////////////////
    // SOUND FADER

    public void soundFadeIn(final int soundVolumeStep) {
        // Raises the volume from 0 toward the set volume by soundVolumeStep percent every 50 ms,
        // e.g. volume 0.8 with step 5 takes 16 steps, about 0.8 s. The flag blocks a second fade
        // from starting until this one ends.
        soundVolumeIsFading = true;
        currentVolumeInFading = 0;

        Platform.runLater(() -> mediaPlayer.setVolume(0));
        
        Thread soundThread = new Thread(() -> {
            try {
                while (currentVolumeInFading < getSoundVolume() * 100) {
                    Thread.sleep(50);
                    currentVolumeInFading += soundVolumeStep;
                    Platform.runLater(() -> mediaPlayer.setVolume(currentVolumeInFading / 100f));
                }
            } catch (InterruptedException ex) {
            }
            // Sets the exact target volume at the end, because the last step may overshoot it or
            // the loop may be interrupted.
            Platform.runLater(() -> mediaPlayer.setVolume(getSoundVolume()));
            soundVolumeIsFading = false;
        });
        soundThread.setDaemon(true);
        soundThread.start();
    }
    
    public void soundFadeOut(final int soundVolumeStep) {
        soundVolumeIsFading = true;
        // Starts from the current set volume scaled to 0 to 100 and counts down by the step every
        // 50 ms.
        currentVolumeInFading = Math.round(getSoundVolume() * 100);

        Thread soundThread = new Thread(() -> {
            try {
                while (currentVolumeInFading > 0) {
                    Thread.sleep(50);
                    currentVolumeInFading -= soundVolumeStep;
                    Platform.runLater(() -> mediaPlayer.setVolume(currentVolumeInFading / 100f));
                }
            } catch (InterruptedException ex) {
            }
            // Ends on exactly 0 whatever the last step reached.
            Platform.runLater(() -> mediaPlayer.setVolume(0));
            soundVolumeIsFading = false;
        });
        soundThread.setDaemon(true);
        soundThread.start();
    }
    
    private String getErrorMessage(MediaException exception) {
        return "Error (" + exception.getType() + "): " + exception.getMessage() + " (with file " + getFilePathName() + ")";
    }

    /**
     * Releases the player on the JavaFX thread; the clip and any ticker or fade threads are not
     * touched here.
     */
    public void dispose() {
        Platform.runLater(() -> {
            if (mediaPlayer != null) {
                mediaPlayer.dispose();
            }
        });
    }
}
