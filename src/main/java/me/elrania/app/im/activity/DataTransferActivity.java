/*
 * Receives data from another process over an Android local socket and shows progress on a bar.
 * onCreate inflates the layout and starts a TransferThread. The thread connects, sends this
 * package's signing info through writeSigninInfo, then loops reading a two-byte command code
 * followed by that command's PDU from the same stream. Code 6 sets the progress maximum from a
 * file count, code 2 reads one file and advances the count, and code 4 shows a completion dialog
 * and answers with an exit PDU. Code 7 shows a data-invalid dialog, and code 3 closes the socket
 * and exits. The thread touches views only through progressBar.post or DTApplication.postOnMain,
 * and a failed connect starts the service, waits and hands over to a new TransferThread.
 */
package me.elrania.app.im.activity;

import android.content.DialogInterface;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Bundle;
import android.widget.ProgressBar;

import app.core.AppInfo;
import app.dialog2.CustomDialog;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.transfer.pdu.PduExit;
import app.transfer.pdu.PduFile;
import app.transfer.pdu.PduFileCount;
import app.transfer.pdu.PduKeyInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;

public class DataTransferActivity extends DTActivity {
    /**
     * Assigned in onCreate before the thread starts; the worker thread changes it only through
     * posted runnables.
     */
    public ProgressBar progressBar;

    /**
     * Connects to the local socket named "me.elrania.app.im" and sends this package's signing
     * info. It then reads one short command code at a time until the socket fails or closes.
     * Unknown codes are ignored.
     */
    public class TransferThread extends Thread {
        /**
         * Set by code 6 and read by the posted setMax runnable. Each new TransferThread, including
         * every retry, starts both counters at 0.
         */
        public int totalSize = 0;
        public int receivedCount = 0;

        @Override
        public void run() {
            // Created outside the try so the connect-failure path can close it before retrying.
            LocalSocket sock = new LocalSocket();
            OutputStream os = null;
            InputStream is = null;
            DataInputStream dis = null;
            try {
                LocalSocketAddress sockaddr = new LocalSocketAddress("me.elrania.app.im");
                sock.connect(sockaddr);
            } catch (IOException e) {
                // Starts the service, waits 200 ms and retries on a fresh thread. This repeats for
                // as long as connecting fails, each attempt with its own socket and counters.
                DtUtil.startAppService(DataTransferActivity.this, "me.elrania.app.im", "datatransfer.DataTransferService");
                e.printStackTrace();
                try {
                    sleep(200);
                    sock.close();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                new TransferThread().start();
                return;
            }

            try {
                os = sock.getOutputStream();
                is = sock.getInputStream();
                // DataInputStream.readShort reads exactly two big-endian bytes without reading
                // ahead, so each PDU can read its body straight from is after its code.
                dis = new DataInputStream(is);

                // The signing info is the first thing written, before any command is read.
                writeSigninInfo(os);

                while (true) {
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // At end of stream readShort throws EOFException, an IOException, which leaves
                    // the loop through the catch below; this is how the loop ends when the other
                    // side closes.
                    short cmd = dis.readShort();
                    switch (cmd) {
                        // a file was received
                        case 2:
                            PduFile pduFile = new PduFile();
                            // On success the count rises by one. For example, with a count of 5
                            // from code 6, each file moves the bar one fifth of the way.
                            if (pduFile.readFrom(is)) {
                                receivedCount++;

                                progressBar.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setProgress(receivedCount);
                                    }
                                });

                                String msg = "receive file" + pduFile.getFile().getName();
                            } else {
                                // A failed file read ends this thread, and the dialog's button
                                // starts a new TransferThread that reconnects and counts from 0.
                                // The return below still runs the finally block.
                                sock.close();
                                DTApplication.getInstance().postOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        CustomDialog.createWithNoteAndPrimaryButton(DataTransferActivity.this, "Transfer Error", "Transfer Error,Please click to restart", null, getString(StringIds.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                new TransferThread().start();
                                            }
                                        });
                                    }
                                });

                                return;
                            }

                            break;
                        // the transferred data is invalid
                        case 7:
                            sock.close();
                            // Code 7 sets updateLimited(true), and its dialog restarts the app;
                            // the loop itself is left with break, not return.
                            AppInfo.getInstance().updateLimited(true);
                            DTApplication.getInstance().postOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    CustomDialog.createWithNoteAndPrimaryButton(DataTransferActivity.this, "Transfer Error", "Data Invalid", null, getString(StringIds.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DtUtil.restartApplication(DataTransferActivity.this);
                                        }
                                    });
                                }
                            });

                            break;

                        // the transfer begins with the file count
                        case 6:
                            PduFileCount pduFileCount = new PduFileCount();
                            // The boolean from readFrom is ignored here, unlike for code 2; only
                            // the count is used.
                            pduFileCount.readFrom(is);
                            totalSize = pduFileCount.getFileCount();
                            //增加进度条
                            progressBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setMax(totalSize);
                                }
                            });
                            break;
                        // the transfer is completed
                        case 4:
                            // Completion sets the same flag as code 7, posts the final count and
                            // sends PduExit back. The loop keeps reading afterwards until the
                            // stream ends or code 3 arrives.
                            AppInfo.getInstance().updateLimited(true);
                            progressBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress(receivedCount);
                                }
                            });
                            DTApplication.getInstance().postOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    CustomDialog.createWithNoteAndPrimaryButton(DataTransferActivity.this, "Transfer Completed", "Transfer completed,Please cilck OK to restart app", null, getString(StringIds.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DtUtil.restartApplication(DataTransferActivity.this);
                                        }
                                    });
                                }
                            });
                            new PduExit().send(os);
                            break;
                        // the other side asks to exit
                        case 3:
                            // The only command that exits the process from this thread.
                            sock.close();
                            DtUtil.exit();
                            break;
                    }
                }
            } catch (IOException e) {

                e.printStackTrace();
            } finally {
                try {
                    // Runs on every way out of the try, including the return after a failed file
                    // read.
                    sock.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Wraps DtUtil.getPackageSigninfo for this app's own package name in a PduKeyInfo and writes
     * it to the socket.
     */
    public final void writeSigninInfo(OutputStream outputStream) {
        PduKeyInfo pduKeyInfo = new PduKeyInfo(DtUtil.getPackageSigninfo(this, getPackageName()));
        pduKeyInfo.send(outputStream);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_datatransfer);
        progressBar = (ProgressBar) findViewById(IdRes.datatransfer_progress);
        // Started only after progressBar is assigned, since the thread posts to it.
        new TransferThread().start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the screen calls DtUtil.exit(); the transfer thread is not stopped by this
        // method.
        DtUtil.exit();
    }
}
