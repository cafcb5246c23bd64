/*
 * Records voice clips to AMR-NB files and plays audio files, switching output between loudspeaker
 * and earpiece from the proximity sensor. Recording runs ready, then start, then stop, with the
 * recording flag guarding each step, and the file name chosen in ready is reused by
 * getAudioFilePath and deleteOldFile. Playback begins in play(path, listener), which registers the
 * proximity sensor and wake lock, replaces any current MediaPlayer and wires its callbacks. Sensor
 * events drive changeToReceiver and changeToSpeaker, which pause and resume through pause, play
 * and a delayed Runnable. close releases the player and sensors and tells the play listener
 * playback finished.
 */
package com.drarezo.im.impl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.PowerManager;

import androidx.annotation.NonNull;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.AudioManager;
import com.drarezo.imfile.FileSDK;

import app.im.manager.LogManagerAccessor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AudioManagerImpl implements AudioManager {
  /**
   * Multiplied by 1000 when acquiring the wake lock, giving a 60,000 ms timeout.
   */
  public static final long MAX_HOLD_MILLIS = 60L;
  public MediaRecorder recorder;
  public MediaPlayer player;
  public String fileName;
  public boolean recording = false;
  public boolean playing = false;
  /**
   * Constructed with no Looper argument, so it binds to the Looper of the thread that creates this
   * object; the delayed resume and progress ticks run there.
   */
  public Handler handler = new Handler();
  /**
   * Bound to the no-argument play(), so posting it resumes from pausePosition.
   */
  public Runnable playRunnable = this::play;
  public ArrayList<OnAudioListener> listeners = new ArrayList<>();
  public SensorManager sensorManager;
  public PowerManager powerManager;
  public PowerManager.WakeLock wakeLock;
  public android.media.AudioManager audioManager;
  public OnAudioPlayListener playListener;
  public String playingFilePath;
  /**
   * Position saved by pause and applied by the next play(), after which it is reset to 0.
   */
  public int pausePosition;
  public SensorEventListener sensorListener = new SensorEventListener() {
    @Override
    public void onSensorChanged(SensorEvent event) {
      onProximityChanged(event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
  };

  /**
   * Current time in ms plus a random 10 to 99, e.g. time 1000 and Math.random 0.5 give 1000 + 55 =
   * "1055".
   */
  private String generateFileName() {
    return String.valueOf(
        System.currentTimeMillis() + ((int) (Math.random() * 90) + 10)
    );
  }

  /**
   * Runs setup only while powerManager is null, so repeated play calls do not register the sensor
   * listener twice until releaseSensors clears it.
   */
  private void initSensorAndWakeLock() {
    if (powerManager == null) {
      powerManager = (PowerManager) MIMClient.getContext().getSystemService(Context.POWER_SERVICE);
      wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, AudioManagerImpl.class.getName());
      sensorManager = (SensorManager) MIMClient.getContext().getSystemService(Context.SENSOR_SERVICE);
      // The listener is registered only when all three services were obtained.
      if (powerManager != null && wakeLock != null && sensorManager != null) {
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
      }
    }
  }

  /**
   * Nulling powerManager lets the next initSensorAndWakeLock register the sensor again.
   */
  private void releaseSensors() {
    if (sensorManager != null) {
      sensorManager.unregisterListener(sensorListener);
    }

    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
    powerManager = null;
    wakeLock = null;
    sensorManager = null;
  }

  @Override
  public void play(String filePath) {
    play(filePath, null);
  }

  /**
   * Unbinds the previous listener before replacing it; the new one is told the current state and
   * position at once.
   */
  @Override
  public void setOnAudioPlayListener(OnAudioPlayListener listener) {
    if (playListener != null) {
      playListener.unBind();
    }

    playListener = listener;

    if (listener == null) {
      return;
    }

    // The listener receives STATE_INITIAL when idle, STATE_PLAYING when playing, or STATE_PAUSE
    // when paused at a position above 0, together with the current position.
    int state = STATE_INITIAL;
    int position = 0;

    if (player != null) {
      position = player.getCurrentPosition();

      if (player.isPlaying()) {
        state = STATE_PLAYING;
      } else if (position > 0) {
        state = STATE_PAUSE;
      }
    }

    playListener.onBind(state, position);
  }

  @Override
  public void changeToHeadset() {
    if (audioManager != null) {
      audioManager.setSpeakerphoneOn(false);
    }
  }

  /**
   * Skipped when already in communication mode, so repeated near readings do not pause again.
   */
  @Override
  public void changeToReceiver() {
    if (audioManager != null && audioManager.getMode() != android.media.AudioManager.MODE_IN_COMMUNICATION) {
      handler.removeCallbacks(playRunnable);
      pause();
      audioManager.setSpeakerphoneOn(false);
      audioManager.setMode(android.media.AudioManager.MODE_IN_COMMUNICATION);
      // Playback resumes one second after switching to earpiece mode; the pending resume is
      // cancelled first so only one is queued.
      handler.postDelayed(playRunnable, 1000);

      if (playListener != null) {
        playListener.onChangeMode();
      }

      for (OnAudioListener listener : listeners) {
        listener.onChangeMode();
      }
    }
  }

  /**
   * Returns to normal mode and loudspeaker and resumes playback straight away, cancelling any
   * delayed resume from changeToReceiver.
   */
  @Override
  public void changeToSpeaker() {
    if (audioManager != null && audioManager.getMode() != android.media.AudioManager.MODE_NORMAL) {
      audioManager.setMode(android.media.AudioManager.MODE_NORMAL);
      audioManager.setSpeakerphoneOn(true);
      handler.removeCallbacks(playRunnable);
      play();

      if (playListener != null) {
        playListener.onChangeMode();
      }

      for (OnAudioListener listener : listeners) {
        listener.onChangeMode();
      }
    }
  }

  public void onProximityChanged(SensorEvent event) {
    // A reading of exactly 0 counts as near; any other distance counts as far.
    if (0.0F == event.values[0]) {
      if (!wakeLock.isHeld()) {
        // The screen-off wake lock is held at most 60,000 ms.
        wakeLock.acquire(MAX_HOLD_MILLIS * 1000L);
      }
      changeToReceiver();
    } else {
      if (wakeLock.isHeld()) {
        wakeLock.release();
      }
      changeToSpeaker();
    }
  }

  /**
   * Reports 0 whenever no recording is active; otherwise the recorder's peak amplitude since the
   * last call.
   */
  @Override
  public double getAmplitude() {
    if (!recording) {
      return 0;
    }
    return recorder.getMaxAmplitude();
  }

  @Override
  public String getAudioFilePath() {
    return getRecordDir() + "/" + fileName + ".amr";
  }

  public String getRecordDir() {
    return FileSDK.getOption().getAudioRecordDir();
  }

  /**
   * Configures a new recorder but does not start it; start must follow, and the file name
   * generated here is used by getAudioFilePath and deleteOldFile.
   */
  @Override
  public void ready(int maxSeconds) {
    recording = false;

    File dir = new File(getRecordDir());
    if (!dir.exists()) {
      dir.mkdir();
    }

    fileName = generateFileName();
    recorder = new MediaRecorder();
    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
    recorder.setOutputFile(getRecordDir() + "/" + fileName + ".amr");
    // maxSeconds is converted to ms, e.g. 60 gives 60000.
    recorder.setMaxDuration(maxSeconds * 1000);
    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    recorder.setAudioSamplingRate(8000);
    // Reaching the maximum duration stops and releases the recorder just as a manual stop would.
    recorder.setOnInfoListener((mr, what, extra) -> {
      if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
        stop();
      }
    });
  }

  /**
   * Does nothing when already recording; prepare errors propagate to the caller.
   */
  @Override
  public void start() throws Exception {
    if (!recording) {
      recorder.prepare();
      recorder.start();
      recording = true;
    }
  }


  /**
   * Fields are cleared only after stop and release succeed; an IllegalStateException leaves
   * recording true and the recorder kept.
   */
  @Override
  public void stop() {
    if (recording && recorder != null) {
      try {
        recorder.stop();
        recorder.release();
        recorder = null;
        recording = false;
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * onFinish is sent to the play listener only if a player existed.
   */
  @Override
  public void close() {
    releaseSensors();
    playing = false;

    if (player != null) {
      player.stop();
      player.release();
      player = null;

      if (playListener != null) {
        playListener.onFinish();
      }
    }

    playingFilePath = null;
  }

  @Override
  public void seekTo(int position) {
    if (player != null) {
      player.seekTo(position);
    }
  }

  /**
   * Deletes the file for the most recently generated name and clears the recording flag without
   * touching the recorder.
   */
  @Override
  public void deleteOldFile() {
    File file = new File(getRecordDir() + "/" + fileName + ".amr");

    if (file.exists()) {
      file.delete();
    }

    recording = false;
  }


  /**
   * Any IOException from opening or preparing the file is logged and everything is released
   * through close.
   */
  @Override
  public void play(String filePath, OnMediaPreparedListener preparedListener) {
    try {
      initSensorAndWakeLock();

      if (audioManager == null) {
        audioManager = (android.media.AudioManager) MIMClient.getContext().getSystemService(Context.AUDIO_SERVICE);
      }

      // The previous player is stopped and released before a new one replaces it.
      if (player != null) {
        player.stop();
        player.release();
      }
      player = new MediaPlayer();
      player.setDataSource(new File(filePath).getAbsolutePath());
      player.prepare();
      // This callback starts playback, records the playing path and notifies listeners, preferring
      // preparedListener over the play listener.
      player.setOnPreparedListener(p -> {
        playing = true;
        p.start();
        for (OnAudioListener listener : listeners) {
          listener.onPlay();
        }
        playingFilePath = filePath;
        if (preparedListener != null) {
          preparedListener.onPrepared();
        } else if (playListener != null) {
          playListener.onPlay();
        }
        scheduleProgressUpdate();
      });
      // On completion the mode listeners get onFinish first, then close releases everything and
      // notifies the play listener.
      player.setOnCompletionListener(p -> {
        for (OnAudioListener listener : listeners) {
          listener.onFinish();
        }
        close();
      });
      // After any seek, including the one in play(), playback is started again and progress ticks
      // restart.
      player.setOnSeekCompleteListener(p -> {
        p.start();
        scheduleProgressUpdate();
      });
    } catch (IOException e) {
      LogManagerAccessor.getLogManager().e(e);
      close();
    }
  }

  /**
   * Progress updates are spaced 250 ms apart.
   */
  private void scheduleProgressUpdate() {
    handler.postDelayed(progressRunnable, 250L);
  }

  @Override
  public boolean isRecording() {
    return recording;
  }

  @Override
  public boolean isPlaying() {
    // True when the player reports playing or the playing flag is still set.
    return player != null && (player.isPlaying() || playing);
  }

  /**
   * Reschedules itself only while the player is playing and a play listener is set, so ticks stop
   * after pause or completion.
   */
  public Runnable progressRunnable = new Runnable() {
    @Override
    public void run() {
      if (player != null && player.isPlaying()) {
        if (playListener != null) {
          playListener.onProgress(player.getCurrentPosition());
          scheduleProgressUpdate();
        }
      }
    }
  };

  @Override
  public String getPlayingFile() {
    return playingFilePath;
  }

  @Override
  public void addOnAudioModeChangeListener(@NonNull OnAudioListener l) {
    listeners.add(l);
  }

  @Override
  public void removeOnAudioModeChangeListener(@NonNull OnAudioListener l) {
    listeners.remove(l);
  }

  /**
   * Starts the existing player, then seeks to the saved pause position; the seek-complete callback
   * then restarts playback.
   */
  @Override
  public void play() {
    if (player != null && (!player.isPlaying() || !playing)) {
      playing = true;
      player.start();
      // Seeking after start means a resume from 0 plays from the beginning.
      player.seekTo(pausePosition);
      pausePosition = 0;
      if (playListener != null) {
        playListener.onStart();
        scheduleProgressUpdate();
      }
    }
  }

  @Override
  public void pause() {
    if (player != null && player.isPlaying()) {
      // Rewinds the resume point by 500 ms without going below 0, e.g. 2000 gives 1500 and 300
      // gives 0.
      pausePosition = Math.max(0, player.getCurrentPosition() - 500);
      playing = false;
      player.pause();
      if (playListener != null) {
        playListener.onPause();
      }
    }
  }

  /**
   * Returns the system audio mode, or -1 before any playback has fetched the audio service.
   */
  @Override
  public int getPlayMode() {
    if (audioManager != null) {
      return audioManager.getMode();
    }
    return -1;
  }
}
