/*
 * start opens the file and the microphone, then hands both to a worker thread. The worker reads
 * blocks of 16-bit mono PCM at 44.1 kHz, encodes them at 64 kbps and appends the MP3 frames. The
 * volatile status is shared between threads: setStatus changes it from the caller, and the worker
 * polls it to skip blocks while paused and to leave its loop when stopped. The worker releases the
 * recorder and stream when it ends.
 */
package audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Records the microphone with AudioRecord and encodes it to MP3 (jump3r, a Java port of LAME) into
 * the output path. Status: 0 ready, 1 recording, 2 paused, 3 stopped.
 */
public class AudioEncoder {

    public static final int STATUS_READY = 0;
    public static final int STATUS_RECORDING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_STOPPED = 3;

    public static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64;

    public interface AudioEncoderCallback {
        void onStatusChanged(int status);

        /** Milliseconds of audio recorded so far. */
        default void onDurationChanged(long durationMs) {
        }

        default void onError(Exception e) {
        }
    }

    private String outputPath;
    private int maxDurationSeconds;
    private AudioEncoderCallback callback;
    private volatile int status = STATUS_READY;
    private Thread worker;

    public AudioEncoder setOutputPath(String path) {
        this.outputPath = path;
        return this;
    }

    public AudioEncoder setMaxDuration(int seconds) {
        this.maxDurationSeconds = seconds;
        return this;
    }

    public void setCallback(AudioEncoderCallback callback) {
        this.callback = callback;
    }

    public int currentStatus() {
        return status;
    }

    public void start() throws IOException {
        if (outputPath == null) throw new IOException("no output path");
        // A second start while recording or paused is ignored; after a stop, start runs again and
        // overwrites the file.
        if (status == STATUS_RECORDING || status == STATUS_PAUSED) return;
        // The buffer size in bytes is the platform minimum or 8820 (44100 / 5), whichever is
        // larger.
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, SAMPLE_RATE / 5));
        OutputStream out;
        try {
            out = new FileOutputStream(outputPath);
        } catch (IOException e) {
            // Resources opened so far are released before the exception is rethrown.
            record.release();
            throw e;
        }
        try {
            record.startRecording();
        } catch (RuntimeException e) {
            record.release();
            try {
                out.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        changeStatus(STATUS_RECORDING);
        // From here on the worker owns record and out, and the caller does not close them.
        worker = new Thread(() -> encode(record, out), "AudioEncoder");
        worker.start();
    }

    /** 1 resumes, 2 pauses, 3 stops and finishes the file (waiting until it is written). */
    public void setStatus(int newStatus) throws IOException {
        // Nothing happens before start or after a stop, and any other newStatus value is ignored.
        if (status == STATUS_STOPPED || status == STATUS_READY) return;
        if (newStatus == STATUS_STOPPED) {
            changeStatus(STATUS_STOPPED);
            try {
                // Joining makes a stop return only after the worker has written the last frames
                // and closed the file.
                if (worker != null) worker.join();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        } else if (newStatus == STATUS_PAUSED || newStatus == STATUS_RECORDING) {
            changeStatus(newStatus);
        }
    }

    private void changeStatus(int newStatus) {
        status = newStatus;
        // The callback runs on whichever thread changes the status: the caller's thread, or the
        // worker's thread when the duration cap is reached.
        if (callback != null) callback.onStatusChanged(newStatus);
    }

    private void encode(AudioRecord record, OutputStream out) {
        javax.sound.sampled.AudioFormat pcm = new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false);
        LameEncoder lame = new LameEncoder(pcm, BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        // 1152 samples is one MPEG-1 Layer III frame.
        short[] samples = new short[1152];
        byte[] pcmBytes = new byte[samples.length * 2];
        byte[] mp3 = new byte[lame.getMP3BufferSize()];
        long recorded = 0;
        // With no limit (0 or less) there is no cap; otherwise, for example, 60 s gives 60 * 44100
        // = 2,646,000 samples.
        long maxSamples = maxDurationSeconds > 0 ? (long) maxDurationSeconds * SAMPLE_RATE : Long.MAX_VALUE;
        try {
            while (status != STATUS_STOPPED) {
                int n = record.read(samples, 0, samples.length);
                if (n < 0) throw new IOException("AudioRecord read error " + n);
                // While paused, samples are still read and then thrown away, so paused time is not
                // recorded.
                if (n == 0 || status == STATUS_PAUSED) {
                    Thread.yield();
                    continue;
                }
                // This trims the last block so the total never passes the cap: with 100 samples
                // left and 1152 read, only 100 are encoded.
                n = (int) Math.min(n, maxSamples - recorded);
                for (int i = 0; i < n; i++) {
                    // Low byte first, matching the little-endian format (the last argument false)
                    // given to the encoder.
                    pcmBytes[2 * i] = (byte) samples[i];
                    pcmBytes[2 * i + 1] = (byte) (samples[i] >> 8);
                }
                out.write(mp3, 0, lame.encodeBuffer(pcmBytes, 0, n * 2, mp3));
                recorded += n;
                // For example, 88200 samples give 88200 * 1000 / 44100 = 2000 ms.
                if (callback != null) callback.onDurationChanged(recorded * 1000 / SAMPLE_RATE);
                if (recorded >= maxSamples) {
                    // A stop at the cap ends the loop and finishes the file just as a caller's
                    // stop does.
                    changeStatus(STATUS_STOPPED);
                }
            }
            // Flushes the frames the encoder still holds; this is skipped when an error left the
            // loop.
            out.write(mp3, 0, lame.encodeFinish(mp3));
        } catch (IOException e) {
            // Set directly, so an error stop reports through onError and not onStatusChanged.
            status = STATUS_STOPPED;
            if (callback != null) callback.onError(e);
        } finally {
            lame.close();
            record.stop();
            record.release();
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
