package me.syvovik.app.im.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.syvovik.app.im.log.TZLog;

/**
 * Automatic gain control for a recording: reads raw 16-bit little-endian mono PCM from one file,
 * brings quiet passages up (and loud ones down) toward a target level frame by frame, and writes
 * the result to another file. The gain follows the level smoothly and never exceeds +24 dB, and
 * near-silent frames are left as they are, so background noise is not pumped up.
 */
public class TZAgc {
    private static final String TAG = "TZAgc";
    private static final double MAX_GAIN = 15.85; // +24 dB
    private static final double MIN_GAIN = 0.25;  // -12 dB
    private static final double SILENCE_RMS = 60.0;

    public String sourcePath;
    public String destPath;
    public int frameSize = 80;
    public int sampleRate = 8000;
    /**
     * Target RMS level in dB below full scale; 10 means -10 dBFS.
     */
    public int targetLevelDbfs = 10;
    public double gain = 1.0;

    public TZAgc(String sourcePath, String destPath) {
        this.sourcePath = sourcePath;
        this.destPath = destPath;
    }

    public void setAgcParameter(int frameSize, int sampleRate, int targetLevelDbfs) {
        this.frameSize = frameSize > 0 ? frameSize : this.frameSize;
        this.sampleRate = sampleRate > 0 ? sampleRate : this.sampleRate;
        this.targetLevelDbfs = Math.abs(targetLevelDbfs);
    }

    /**
     * Returns false when the source cannot be read or the destination cannot be written.
     */
    public boolean process() {
        if (sourcePath == null || destPath == null) {
            return false;
        }
        File source = new File(sourcePath);
        if (!source.exists()) {
            TZLog.e(TAG, "process source " + sourcePath + " does not exist");
            return false;
        }
        double target = 32767.0 * Math.pow(10.0, -targetLevelDbfs / 20.0);
        // The gain moves a tenth of the way toward the wanted value per frame of 10 ms, so level
        // changes are followed within about 100 ms without audible jumps.
        double attack = 0.1;
        byte[] frameBytes = new byte[frameSize * 2];
        short[] samples = new short[frameSize];
        try (InputStream in = new BufferedInputStream(new FileInputStream(source));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(destPath))) {
            int read;
            while ((read = readFully(in, frameBytes)) > 0) {
                int count = read / 2;
                double sum = 0;
                for (int i = 0; i < count; i++) {
                    samples[i] = (short) ((frameBytes[2 * i] & 0xff) | (frameBytes[2 * i + 1] << 8));
                    sum += (double) samples[i] * samples[i];
                }
                double rms = count > 0 ? Math.sqrt(sum / count) : 0;
                if (rms > SILENCE_RMS) {
                    double wanted = Math.max(MIN_GAIN, Math.min(MAX_GAIN, target / rms));
                    gain += (wanted - gain) * attack;
                }
                for (int i = 0; i < count; i++) {
                    int value = (int) Math.round(samples[i] * (rms > SILENCE_RMS ? gain : 1.0));
                    if (value > Short.MAX_VALUE) {
                        value = Short.MAX_VALUE;
                    } else if (value < Short.MIN_VALUE) {
                        value = Short.MIN_VALUE;
                    }
                    frameBytes[2 * i] = (byte) (value & 0xff);
                    frameBytes[2 * i + 1] = (byte) ((value >> 8) & 0xff);
                }
                out.write(frameBytes, 0, count * 2);
            }
            return true;
        } catch (IOException e) {
            TZLog.e(TAG, "process failed " + e.getMessage());
            return false;
        }
    }

    public void destroy() {
        gain = 1.0;
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = in.read(buffer, total, buffer.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }
}
