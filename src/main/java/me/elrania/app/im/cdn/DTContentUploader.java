/*
 * Uploads a file or byte array to the server through a native uploader held by the JNI object, in
 * 4 KiB blocks. Each constructor opens the data source, records its length and creates the native
 * uploader, either for a new object or for a given object id. The native side then drives
 * everything through callbacks: onCreateObject reports a new id, startUpload asks to start, and
 * onStartUpload seeks to the bytes already acknowledged and sends eight blocks. Each
 * onUploadConfirm counts acknowledged bytes and sends one more block until the whole length is
 * acknowledged. A DTTimer watches for stalled confirmations, and uploadState decides whether
 * blocks may be sent at all.
 */
package me.elrania.app.im.cdn;

import android.os.Handler;

import app.transfer.ByteArrayDataSource;
import app.transfer.DataSource;
import app.transfer.FileDataSource;
import app.util.ElapsedTimer;
import lib.util.ExceptionUtil;
import app.analytics.AnalyticsLogger;

import org.apache.commons.lang.exception.ExceptionUtils;

import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.cdn.TZContentUploaderForJNI;
import me.syvovik.app.im.log.TZLog;

public class DTContentUploader implements DTTimer.OnTimerListener, TZContentUploaderForJNI.NativeCallback {
    public static String tag = "DTContentUploader";
    
    /**
     * START is the only state in which uploadBlockData sends. STOP is the only state from which
     * startUpload calls the native start, and PAUSE only holds sending.
     */
    public enum UploadState {
        START,
        PAUSE,
        STOP
    }
    
    public UploadState uploadState;
    public DataSource inStream;
    public long contentLength;
    /**
     * Bytes the server has acknowledged. Completion is judged from this field, not from
     * uploadOffset.
     */
    public long uploadedSize;
    /**
     * Zero means no server object exists yet. createContentUploader then uses the overload that
     * creates one, and the id arrives later in onCreateObject.
     */
    public long contentObjectId;
    /**
     * Offset of the next byte to send. It can run ahead of uploadedSize by the blocks still
     * waiting for a confirmation.
     */
    public long uploadOffset;
    public long uploadBlockSize;
    public ContentUploaderListener contentUploaderListener;
    public TZContentUploaderForJNI dtContentUploaderJNI;
    /**
     * Reset when the timer starts and on every confirmation, so onTimer measures the time since
     * the last confirmation.
     */
    public ElapsedTimer mTickCount;
    public DTTimer mTimer;
    public Handler mHandler;
    /**
     * Retries used since the last startUpload or successful onCreateObject. checkAndRetryUpload
     * stops retrying once it reaches 2.
     */
    public int mRetryTimes;
    
    public interface ContentUploaderListener{
        public void onObjectCreated(long objectId);
        public void onUploadStarted(long objectId, long currentPosition);
        public void onUploadCompleted(long objectId);
        public void onUploadFailed(long objectId);
        void onUploadConfirm(long objectId, long sentBytes);
    }
    
    
    public DTContentUploader(String filePath) throws UploadCreateFailedException {
        dtContentUploaderJNI = new TZContentUploaderForJNI();
        dtContentUploaderJNI.setNativeCallback(this);
        mRetryTimes = 0;
        
        // initialize creates a Handler with no arguments, which binds it to the calling thread's
        // Looper. The delayed resend in uploadBlockData runs on that thread, so construction must
        // happen on a thread that has a Looper.
        initialize();
        
        try {
            FileDataSource fileDataSource = new FileDataSource(filePath);
            inStream = fileDataSource;
        } catch (FileInputStreamCreateException e) {
        	final String err = ExceptionUtil.getStackTrace(e);
            AnalyticsLogger.getInstance().logBooleanEvent(err 
            		+ " file=" + filePath, false);
            // The stack trace and path are logged first, so the caller receives only this generic
            // failure.
            throw new UploadCreateFailedException("Create file stream failed");
        }
        
        if (inStream != null) {
            contentLength = inStream.length();
            createContentUploader();
        } else {
            AnalyticsLogger.getInstance().logBooleanEvent("create FileStream failed " + filePath, false);
            throw new UploadCreateFailedException("Create file stream failed");
        }
    }
    
    public DTContentUploader(String filePath, long objectID) throws UploadCreateFailedException {
        dtContentUploaderJNI = new TZContentUploaderForJNI();
        dtContentUploaderJNI.setNativeCallback(this);
        mRetryTimes = 0;
        
        initialize();
        
        try {
            FileDataSource fileDataSource = new FileDataSource(filePath);
            inStream = fileDataSource;
        } catch (FileInputStreamCreateException e) {
        	String err = ExceptionUtils.getFullStackTrace(e);
            AnalyticsLogger.getInstance().logBooleanEvent(err
                    + " file=" + filePath, false);
            throw new UploadCreateFailedException("Create file stream failed");
        }
        
        // With an object id supplied, createContentUploader takes the id overload, and no
        // onCreateObject is awaited before startUpload.
        contentLength = inStream.length();
        contentObjectId = objectID;
        createContentUploader();
    }
    
    public DTContentUploader(byte[] dataBuffer) {
        dtContentUploaderJNI = new TZContentUploaderForJNI();
        dtContentUploaderJNI.setNativeCallback(this);
        mRetryTimes = 0;
        
        initialize();
        
        // A null dataBuffer throws a NullPointerException here, because dataBuffer.length is read.
        inStream = new ByteArrayDataSource(dataBuffer,0,dataBuffer.length);
        
        contentLength = dataBuffer.length;
        createContentUploader();
    }
    
    public DTContentUploader(byte[] dataBuffer, long objectID) {
        dtContentUploaderJNI = new TZContentUploaderForJNI();
        dtContentUploaderJNI.setNativeCallback(this);
        mRetryTimes = 0;
        
        initialize();
        
        inStream = new ByteArrayDataSource(dataBuffer,0,dataBuffer.length);
        
        contentLength = dataBuffer.length;
        contentObjectId = objectID;
        createContentUploader();
    }
    
    /**
     * Closes the native uploader before deciding anything, so each retry begins with a fresh one.
     * The count gives at most two retries: with mRetryTimes at 0 or 1 it recreates, and at 2 it
     * reports onUploadFailed. A lost connection fails at once without using a retry.
     */
    private void checkAndRetryUpload() {
        TZLog.i(tag, "checkAndRetryUpload retryTimes = "+ mRetryTimes + " contentObjectId = " + contentObjectId);
        closeContentUploader();
        if (mRetryTimes >= 2) {
            if (contentUploaderListener != null) {
                contentUploaderListener.onUploadFailed(contentObjectId);
            }
        } else {
            if (AppConnectionManager.getInstance().isConnected()){
                mRetryTimes++;
                createContentUploader();
                // A new object's upload is started by the caller once onObjectCreated reports it.
                if (contentObjectId != 0) {
                    // For a known object the restart is immediate, and onStartUpload later reseeks
                    // the stream to whatever the server acknowledged.
                    dtContentUploaderJNI.nativeStartUpload(dtContentUploaderJNI.getmPtr());
                    uploadState = UploadState.START;
                }
            } else {
                TZLog.e(tag, "checkAndRetryUpload is disconnected with server objectId = " + contentObjectId);
                if (contentUploaderListener != null) {
                    contentUploaderListener.onUploadFailed(contentObjectId);
                }
            }
        }
    }
    
    private void closeContentUploader() {
        TZLog.i(tag, String.format("close Content Uploader %d", contentObjectId));
        // Setting STOP first makes pending sends, including delayed resends, return without
        // sending.
        uploadState = UploadState.STOP;
        if (dtContentUploaderJNI.getmPtr() != 0) {
            dtContentUploaderJNI.nativeCloseUploader(dtContentUploaderJNI.getmPtr());
            dtContentUploaderJNI.cleanPtr();
        }
    }
    
    private void createContentUploader() {
        TZLog.i(tag, String.format("create content uploader %d", contentObjectId));
        // When a native uploader already exists, nothing is created and only a log line records
        // the call.
        if (dtContentUploaderJNI.getmPtr() == 0) {
            if (contentObjectId == 0) {
                dtContentUploaderJNI.nativeCreateUploader(TpClient.getInstance().getNativeClientPtr(), contentLength);
            
                if (dtContentUploaderJNI.getmPtr() == 0) {
                    TZLog.e(tag, "create native content uploader failed");
                }
            } else {
                dtContentUploaderJNI.nativeCreateUploader(TpClient.getInstance().getNativeClientPtr(), contentObjectId, contentLength);
            }
        } else {
            TZLog.i(tag, "createContentUploader dtContentUploaderJNI.getmPtr() is not equal to 0");
        }
       
    }
    
    private void destroyTimer() {
        TZLog.i(tag, String.format("destroyTimer objectId(%d) timer is null(%b)", contentObjectId,mTimer == null));
        if (mTimer != null) {
            mTimer.stop();
            mTimer = null;
        }
    }
    
    public void cancelUpload() {
        TZLog.i(tag, String.format("cancel upload %d", contentObjectId));
        // Unlike closeUpload, this also stops the stall timer, so onTimer cannot start a retry
        // after the cancel.
        destroyTimer();
        closeContentUploader();
        if (inStream instanceof FileDataSource) {
            ((FileDataSource) inStream).close();
        }
    }
    
    public void closeUpload() {
        TZLog.i(tag, String.format("closeUpload %d", contentObjectId));
        closeContentUploader();
        if (inStream instanceof FileDataSource) {
            ((FileDataSource) inStream).close();
        }
    }
    
    public long getObjectId() {
        return contentObjectId;
    }
    
    private void initialize() {
        uploadedSize = 0;
        uploadOffset = 0;
        uploadBlockSize = 4*1024;
        uploadState = UploadState.STOP;
        mTickCount = new ElapsedTimer();
        mHandler = new Handler();
    }
    
    private boolean isUploadingCompleted() {
        // Uses >= so an over-count still counts as done. Content of length 0 counts as complete
        // from the start.
        if (uploadedSize >= contentLength) {
            return true;
        } else {
            return false;
        }
        
    }
    
    @Override
    public void onCloseUpload(long transerPos, long length) {
        TZLog.e(tag, String.format("OnCloseUpload %d", this.contentObjectId));
        TZLog.e(tag, "onCloseUpload objectId = " + this.contentObjectId + " transerPos = " + transerPos + " length = " + length + " retryTimes = " + mRetryTimes);
        destroyTimer();
        // The native side closed the upload before every byte was acknowledged, so this is treated
        // as a failure to retry.
        if (!isUploadingCompleted()) {
            checkAndRetryUpload();
        } else {
            TZLog.i(tag, String.format("onCloseUpload objectId(%d) upload complete already", contentObjectId));
        }


    }
    
    @Override
    public void onCreateObject(int opResult, long currObjectId) {
        TZLog.i(tag, String.format("onCreateObject result(%d) objectId(%d)", opResult, currObjectId));
        if(opResult == 0) {
            // A created object starts a fresh retry budget. Sending waits until the listener's
            // owner calls startUpload.
            mRetryTimes = 0;
            contentObjectId = currObjectId;
            if (contentUploaderListener != null) {
                contentUploaderListener.onObjectCreated(currObjectId);
            }
        } else {
            // contentObjectId is still 0 here, so the retry creates a new object again.
            checkAndRetryUpload();
        }
    }

    
    @Override
    public void onStartUpload(int opResult, long ackedLength, String errMsg) {
        TZLog.i(tag, String.format("onStartUplaod objectId(%d) ackedLength(%d) result(%d)", contentObjectId, ackedLength,opResult));
        // Both counters jump to the server's acknowledged length so sending resumes there. For
        // example, with a length of 10000 and 4096 acknowledged, the stream seeks to 4096 and the
        // next block covers bytes 4096 to 8191.
        uploadedSize = ackedLength;
        uploadOffset = ackedLength;
        if (inStream != null) {
            inStream.seek((int)ackedLength);
        }
        // Checked before opResult, so a fully acknowledged object reports completion even when the
        // start result is nonzero.
        if (isUploadingCompleted()) {
            TZLog.i(tag, String.format("The object(%d) has complete upload already", contentObjectId));
            if (contentUploaderListener != null) {
                contentUploaderListener.onUploadCompleted(contentObjectId);
            }
        }else {
            if(opResult == 0) {
                if (contentUploaderListener != null) {
                    contentUploaderListener.onUploadStarted(contentObjectId,ackedLength);
                }
                // Puts up to eight blocks (32 KiB) in flight. Each confirmation then sends one
                // more, which keeps roughly eight outstanding.
                uploadBatchBlocksData();
            } else {
                checkAndRetryUpload();
            }
        }
    }
    
    @Override
    public void onTimer(DTTimer timer) {
        // Since mTickCount resets on every confirmation, this check fires only after more than 60
        // seconds with no confirmation. The timer is destroyed before the retry, so the next first
        // send creates a new one.
        if (mTickCount.getElapsedSeconds() > 60) {
            TZLog.e(tag, String.format("At least 60 seconds have not receive the data confirm objectId(%d)", this.contentObjectId));
            destroyTimer();
            checkAndRetryUpload();
        }
    }
    
    @Override
    public void onUploadConfirm(long offset, long ackdSize) {
        TZLog.d(tag, String.format("onUploadConfirm objectId(%d) offset(%d) ackedSize(%d)", this.contentObjectId, offset, ackdSize));
        mTickCount.reset();
        // Only ackdSize is accumulated. The offset argument is used only in the log line.
        uploadedSize += ackdSize;
        if (contentUploaderListener != null) {
            contentUploaderListener.onUploadConfirm(contentObjectId, ackdSize);
        }
        if (isUploadingCompleted()) {
            TZLog.i(tag, String.format("complete upload uploadedSize(%d", uploadedSize));
            destroyTimer();
            if (contentUploaderListener != null) {
                contentUploaderListener.onUploadCompleted(contentObjectId);
            }
        } else {
            // A single block per confirmation replaces the acknowledged one, rather than sending
            // another full batch.
            uploadBlockData();
        }
    }
    
    @Override
    public void onUploadReady() {
        TZLog.i(tag, String.format("onUploadReady objectId(%d",contentObjectId));
    }
    
    /**
     * Only changes the state, which makes uploadBlockData stop sending. startUpload leaves PAUSE
     * and sends again.
     */
    public void pauseUpload() {
        if (uploadState == UploadState.START) {
            uploadState = UploadState.PAUSE;
        } else {
            TZLog.e(tag, String.format("Uplaod state is not in start state,%s gived", uploadState.toString()));
        }
    }
    
    public void setUploaderListener(ContentUploaderListener uploaderListener) {
       this.contentUploaderListener = uploaderListener;    
    }
    
    /**
     * Calls the native start only from STOP. The result arrives in onStartUpload. From PAUSE it
     * goes on sending from the current offset.
     */
    public void startUpload() {
        // A manual start always gets a fresh retry budget, whatever the current state.
        mRetryTimes = 0;
        TZLog.i(tag, String.format("startUpload state(%s) objectId(%d)", uploadState.toString(), contentObjectId));
        if (uploadState == UploadState.STOP) {
            dtContentUploaderJNI.nativeStartUpload(dtContentUploaderJNI.getmPtr());
            uploadState = UploadState.START;
        } else if (uploadState == UploadState.PAUSE) {
            uploadState = UploadState.START;
            uploadBatchBlocksData();
        }
    }
    
    private void uploadBatchBlocksData() {
        int numOfSendBlocks = 8;
        for (int i = 0; i < numOfSendBlocks; i++) {
            uploadBlockData();
        }
    }
    
    /**
     * The checks run in order: the native uploader exists, bytes remain to send, the upload is
     * unfinished, and the state is START. A failed check only logs and returns, which also ends a
     * delayed resend chain.
     */
    private void uploadBlockData() {
        long objectId = contentObjectId;
        if (dtContentUploaderJNI.getmPtr() == 0) {
            TZLog.e(tag, String.format("uploadBlockData objectId(%d) mPtr is 0", objectId));
            return;
        }
        if (uploadOffset >= contentLength) {
            TZLog.i(tag, String.format("upload offset(%d) >= contentLength(%d)", uploadOffset, contentLength));
            return;
        }
        
        if (isUploadingCompleted()) {
            TZLog.d(tag, String.format("uploadBlockData objectId(%d) has complete already", objectId));
            return;
        }
        
        if (uploadState != UploadState.START) {
            TZLog.e(tag, String.format("uploadBlockData objectId(%d) send data when state(%s) given start state expected", objectId,uploadState.toString()));
            return;
        }
        
        int expectedSize = (int)uploadBlockSize;
        
        long toEndSize = contentLength  - uploadOffset;
        
        // The last block is shortened to the remaining bytes. For example, with a length of 10000
        // and an offset of 8192, only 1808 bytes are read.
        if (toEndSize < expectedSize) {
            expectedSize = (int) toEndSize;
        }
        
        byte[] blockData = new byte[expectedSize];
        int sizeSent = inStream.read(blockData, 0, blockData.length);
        // The native call returns how many bytes it accepted. Zero or less means nothing was
        // taken.
        int byteSent = dtContentUploaderJNI.nativeUploadData(dtContentUploaderJNI.getmPtr(), (int)uploadOffset, blockData, sizeSent);
        if (byteSent <= 0) {
            TZLog.e(tag, String.format("TP Content transfer buffer has full objectId(%d) byteSent(%d)", objectId,byteSent));
            // rewind to the unsent position and try again later
            inStream.seek((int)uploadOffset);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The retried call repeats every check, so a pause, close or completion within
                    // the 2 s stops it.
                    uploadBlockData();
                }
            }, 2000);
            return;
        }
        uploadOffset += byteSent;
        // On a partial send, the stream is rewound to the first unsent byte. For example, if 1000
        // of 1808 bytes are accepted at offset 8192, the offset becomes 9192 and the next read
        // starts there.
        if (byteSent < sizeSent) {
            TZLog.e(tag, String.format("byte sent(%d) < size to sent(%d)", byteSent,sizeSent ));
            inStream.seek((int)uploadOffset);
        }
        
        // The first successful send creates the stall timer. destroyTimer sets it back to null, so
        // a later send after a retry creates a new timer.
        if (mTimer == null) {
            mTimer = new DTTimer(30000, true, this);
            mTimer.start();
            mTickCount.reset();
        }
    }
}
