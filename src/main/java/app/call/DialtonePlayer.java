/*
 * Plays a dial tone from a raw resource that is first copied to a file, with every player
 * operation run as a task on a private TaskExecutor worker. The constructor starts the worker and
 * queues player creation. play, stop and release each queue a task on that same worker, so they
 * are submitted after creation and never touch the player from the caller's thread. Creation
 * copies the resource only when the file is missing, and any failure leaves the player null, which
 * turns later play and stop tasks into no-ops.
 */
package app.call;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;

import app.util.TaskExecutor;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.media.VoicePlayer;

public final class DialtonePlayer
{
    public String filePath;
    public VoicePlayer player;
    public int rawResId;
    public TaskExecutor worker;
    public int mode;

    /**
     * The fields are assigned before the worker starts, so the queued creation task sees filePath,
     * rawResId and mode.
     */
    public DialtonePlayer(final String filePath, final int rawResId, final int mode) {
        this.filePath = filePath;
        this.rawResId = rawResId;
        this.mode = mode;
        (this.worker = new TaskExecutor()).start();
        this.worker.execute(new Runnable() {
            @Override
            public void run() {
                runCreatePlayer(DialtonePlayer.this);
            }
        });
    }

    /**
     * Runs on the worker thread. Exceptions from extraction or from VoicePlayer construction are
     * swallowed, leaving player null.
     */
    public final void createPlayer() {
        try {
            // The copy is skipped when the file already exists, so a file left from an earlier run
            // is reused as it is.
            if (!new File(this.filePath).exists()) {
                this.extractDialtone();
            }
            TZLog.d("PSTNCallDialtonePlayer", "Pstn call ringtone player filePath = " + this.filePath);
            this.player = new VoicePlayer(8, this.filePath, this.mode);
        }
        catch (Exception ex) {}
    }

    // Copies the raw dial tone resource to filePath.
    public final void extractDialtone() {
        TZLog.d("PSTNCallDialtonePlayer", "Begin extractDialtoneRes");
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(DTApplication.getInstance().getResources().openRawResource(this.rawResId));
            TZLog.d("PSTNCallDialtonePlayer", "extractDialtone filePath = " + this.filePath);
            out = new BufferedOutputStream(new FileOutputStream(this.filePath));
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buf = new byte[1024];
            while (true) {
                final int len = in.read(buf);
                if (len == -1) {
                    break;
                }
                out.write(buf, 0, len);
            }
            TZLog.i("PSTNCallDialtonePlayer", "extractDialtoneRes read end of file");
            in.close();
            out.close();

        }
        catch (Exception e) {
            TZLog.e("PSTNCallDialtonePlayer", "extractDialtoneRes exception = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            // On any failure the possibly partial file is deleted, so a later existence check in
            // createPlayer does not take a truncated copy as complete.
            new File(this.filePath).delete();
        }
        finally {
            // Closes whatever was opened when the try block stopped early. After a normal finish
            // the streams get a second close, and closeQuietly ignores any exception from it.
            closeQuietly(in);
            closeQuietly(out);
        }
        TZLog.d("PSTNCallDialtonePlayer", "End extractDialtoneRes");
    }

    private static void closeQuietly(final Closeable c) {
        if (c != null) {
            try {
                c.close();
            }
            catch (Exception ignored) {}
        }
    }

    /**
     * Static accessors that the queued anonymous tasks use to reach this instance's fields.
     */
    public static VoicePlayer getPlayer(final DialtonePlayer dialtonePlayer) {
        return dialtonePlayer.player;
    }

    public static TaskExecutor getWorker(final DialtonePlayer dialtonePlayer) {
        return dialtonePlayer.worker;
    }

    public static void runCreatePlayer(final DialtonePlayer dialtonePlayer) {
        dialtonePlayer.createPlayer();
    }

    /**
     * Queued behind earlier requests, the task releases the player if one exists and then quits
     * the very worker it is running on.
     */
    public void release() {
        this.worker.execute(new Runnable() {
            @Override
            public void run() {
                if (getPlayer(DialtonePlayer.this) != null) {
                    getPlayer(DialtonePlayer.this).release();
                }
                getWorker(DialtonePlayer.this).quit();
            }
        });
    }

    /**
     * play and stop check for a null player inside the task, since creation may have failed.
     */
    public void play() {
        this.worker.execute(new Runnable() {
            @Override
            public void run() {
                if (getPlayer(DialtonePlayer.this) != null) {
                    getPlayer(DialtonePlayer.this).play();
                }
            }
        });
    }

    public void stop() {
        this.worker.execute(new Runnable() {
            @Override
            public void run() {
                if (DialtonePlayer.getPlayer(DialtonePlayer.this) != null) {
                    DialtonePlayer.getPlayer(DialtonePlayer.this).stop();
                }
            }
        });
    }
}
