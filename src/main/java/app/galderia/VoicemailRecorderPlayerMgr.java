/*
 * Records microphone audio as raw 16-bit mono PCM at 8000 Hz and plays such files back, each on
 * its own AsyncTask. RecordAsyncTask writes samples low byte first to a temporary file until its
 * recording flag is cleared, then runs TZAgc from that file into the caller's destination path and
 * deletes the temporary file. PlayAsyncTask reads a file the same way and streams it through an
 * AudioTrack until the file ends or its playing flag is cleared. A separate MediaPlayer path plays
 * a file through initPlayer and then prepareToPlay. Each path reports its end with its own app
 * broadcast.
 */
package app.galderia;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;

import app.util.AppStorage;
import app.util.BroadcastActions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.TZAgc;

public class VoicemailRecorderPlayerMgr {

    private static final String TAG = "VoicemailRecorderPlayerMgr";

    /**
     * Current playback task; startPlaying replaces it and stopPlaying signals it through its
     * volatile flag.
     */
    public PlayAsyncTask playTask;
    public static int minSeconds = 5;		//minimum voicemail length is 5 seconds
    public static int maxSeconds = 30;		//maximum voicemail length is 30 seconds
    public static int frameSize = 80;	//80 samples - 10ms for each frame
    public static int sampleRate = 8000;	//8000hz
    public static int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    public static int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * When true, PlayAsyncTask skips the first 4800 bytes of the file: 30 frames of 80 samples at
     * 2 bytes each, which is 2400 samples or 300 ms at 8000 Hz.
     */
    public boolean cafFile;
    public RecordAsyncTask recordTask;
    /**
     * Created by initPlayer and kept until releasePlayer; prepareToPlay and pausePlayer do nothing
     * while it is null.
     */
    public MediaPlayer player;

    public static int getFrameSize() {
        return frameSize;
    }

    public static boolean isCafFile(VoicemailRecorderPlayerMgr mgr) {
        return mgr.cafFile;
    }

    /**
     * Running tasks are told to stop, then dereferenced. A running loop ends only through
     * stopRecording or stopPlaying.
     */
    public void destroy(){
        TZLog.d(TAG, "destory");
        stopRecording();
        stopPlaying();
        // The stop calls must come before the references are cleared, because stopRecording and
        // stopPlaying act only on non-null task fields.
        clearRecordTask();
        clearPlayTask();
        releasePlayer();
    }

    public void clearPlayTask(){
        if(playTask != null){
            playTask = null;
        }
    }

    public void releasePlayer(){
        if(player != null){
            player.release();
            player = null;
        }
    }

    public void clearRecordTask(){
        if(recordTask != null){
            recordTask = null;
        }
    }

    /**
     * Repeat calls keep the existing player and its listeners; prepareToPlay does nothing until
     * this has run.
     */
    public void initPlayer(){
        if(player != null){
        	return;
        }

        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer player) {
				TZLog.d(TAG, "onCompletion...");
				// After stop the player must go through prepareToPlay (reset, data source,
				// prepare) before it can play again.
				player.stop();
				sendBroadcastForPlayCompletion();
			}
		});
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer player) {
				TZLog.d(TAG, "onPrepared...");
	            // Playback starts from this callback, so prepareToPlay never calls start itself.
	            player.start();
			}
		});
    }

    public void stopPlaying() {
    	if(playTask != null){
    		// Only the flag is cleared; the task sees it at its next buffer boundary, then stops
    		// and releases its AudioTrack.
    		playTask.setPlaying(false);
    	}
    }
    
    /**
     * Does nothing for a null or empty path or before initPlayer; reset returns the player to idle
     * so a new data source can be set. Failures are only logged, so the caller sees nothing beyond
     * the absence of playback.
     */
    public void prepareToPlay(String filePath){
    	try {
    		if(filePath != null && !filePath.isEmpty() && player != null){
    			TZLog.d(TAG, "prepareToPlay path=" + filePath);
    			player.reset();
    			player.setDataSource(filePath);
    	        player.prepare();
    		}
		} catch (IllegalArgumentException e) {
			TZLog.e(TAG, "prepareToPlay IllegalArgumentException...");
			e.printStackTrace();
		} catch (IllegalStateException e) {
			TZLog.e(TAG, "prepareToPlay IllegalStateException...");
			e.printStackTrace();
		} catch (IOException e) {
			TZLog.e(TAG, "prepareToPlay IOException...");
			e.printStackTrace();
		}
    }

    public void startPlaying(String filePath) {

    	// clearPlayTask only drops the reference; a task already running keeps its own flag and
    	// plays on unless stopPlaying was called first.
    	clearPlayTask();
        playTask = new PlayAsyncTask(filePath);
        playTask.setPlaying(true);
        playTask.execute(new Void[0]);
    }
    
    public void pausePlayer(){
    	try {
    		if(player != null){
        		// This stops rather than pauses, so playing again needs prepareToPlay and restarts
        		// from the beginning.
        		player.stop();
        	}
		} catch (IllegalStateException e) {
			TZLog.e(TAG, "pausePlayer...IllegalStateException...");
		}
    }

    public class PlayAsyncTask extends AsyncTask<Void, Void, Void> {

    	public String filePath;
		public volatile boolean playing;
		public PlayAsyncTask(String filePath) {
			this.filePath = filePath;
			TZLog.d(TAG, "PlayAsyncTask...start");
		}

		public void setPlaying(boolean playing) {
			this.playing = playing;
		}

		@Override
		public void onPreExecute() {
			TZLog.d(TAG, "PlayAsyncTask onPreExecute...");
		}

        @Override
        public Void doInBackground(Void... params) {

        	int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioEncoding);
        	short[] buffer = new short[minBufferSize];
			try {
				if(filePath != null && !filePath.isEmpty()){
					File audioFile = new File(filePath);
					// A missing file ends the task at once; onPostExecute still sends
					// PLAY_RECORD_COMPLETION.
					if(!audioFile.exists()){
						return null;
					}
					DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(audioFile)));
					if(isCafFile(VoicemailRecorderPlayerMgr.this)){
						TZLog.d(TAG, "isCafFile skip 300 ms");
						dataInputStream.skip(getFrameSize() * 2 * 30);
					}
					AudioTrack at;
					// API 26 and later use the builder with speech attributes; older devices use
					// the stream-type constructor on the music stream.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						at = new AudioTrack.Builder()
							  .setAudioAttributes(new AudioAttributes.Builder()
									  .setUsage(AudioAttributes.USAGE_MEDIA)
									  .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
									  .build())
							  .setAudioFormat(new AudioFormat.Builder()
									  .setEncoding(audioEncoding)
									  .setSampleRate(sampleRate)
									  .setChannelMask(channelConfig)
									  .build())
							  .setBufferSizeInBytes(minBufferSize)
							  .build();
					} else {
						at = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
											channelConfig, audioEncoding,
											minBufferSize, AudioTrack.MODE_STREAM);
					}

					at.play();
					// Each outer pass fills up to buffer.length samples and writes them; the
					// playing flag is checked only between passes, so a stop can lag by one
					// buffer.
					while (playing && dataInputStream.available() > 0){
						int i = 0;
						while (dataInputStream.available() > 0 && i < buffer.length){
							// Samples are stored low byte first, matching writeLittleEndianShort
							// in the recorder.
							buffer[i] = readLittleEndianShort(dataInputStream);
							i++;
						}
						// write only the samples read in this pass
						at.write(buffer, 0, i);
					}
		             // Reached both when the file runs out and when playing was cleared.
		             at.stop();
		             at.release();
		             dataInputStream.close();
		             
				}
				
			}
			catch(Exception e){
				TZLog.i(TAG, "PlayAsyncTask doInBackground...Exception");
	        }
			
            return null;
        }
        @Override
        public void onPostExecute(Void result) {
        	TZLog.d(TAG, "PlayAsyncTask onPostExecute...");
        	// Sent on every completion path, including a missing file or a caught exception.
        	sendBroadcastForPlayRecordCompletion();
        }
    }

    public void sendBroadcastForPlayCompletion() {
    	TZLog.d(TAG, "sendBroadcastForPlayCompletion...");
    	Intent intent = new Intent(BroadcastActions.PLAY_COMPLETION);
		DTApplication.getInstance().sendBroadcast(intent);
	}
    
    public void sendBroadcastForPlayRecordCompletion() {
    	TZLog.d(TAG, "sendBroadcastForPlayRecordCompletion...");
    	Intent intent = new Intent(BroadcastActions.PLAY_RECORD_COMPLETION);
		DTApplication.getInstance().sendBroadcast(intent);
	}
    
    public void sendBroadcastForRecordCompletion() {
    	TZLog.d(TAG, "sendBroadcastForRecordCompletion...");
    	Intent intent = new Intent(BroadcastActions.RECORD_COMPLETION);
		DTApplication.getInstance().sendBroadcast(intent);
	}

    /**
     * Start recording.
     *
     * @param destPath The destination path used to save the recorded data.
     */
    public void startRecording(String destPath) {
        recordTask = new RecordAsyncTask(destPath);
        recordTask.setRecording(true);
        recordTask.execute(new Void[0]);
    }

    /**
     * Stop the recording. You should call this function after startRecording().
     */
    public void stopRecording() {
        if (recordTask != null) {
            recordTask.setRecording(false);
        }
    }

    public void setCafFile(boolean type) {
		this.cafFile = type;
	}

    public class RecordAsyncTask extends AsyncTask<Void, Void, Void> {

        public String destPath;
        public volatile boolean recording;
        public AudioRecord audioRecord;
		
        public RecordAsyncTask(String destPath) {
			this.destPath = destPath;
			TZLog.d(TAG, "RecordAsyncTask...start");
		}
        
        public void setRecording(boolean recording) {
			this.recording = recording;
		}

		@Override
		public void onPreExecute() {
			TZLog.d(TAG, "RecordAsyncTask onPreExecute...");
		}

		@Override
        public Void doInBackground(Void... params) {
			try {
				// Samples go to a fixed temporary file first; only the AGC step writes destPath.
				// Any leftover temporary file is deleted and recreated empty.
				String tmpPath = AppStorage.voicemailPath + "recrod_tmp";
				if(tmpPath != null && !tmpPath.isEmpty()){

					File audioFile = new File(tmpPath);
					if (audioFile.exists()) {
                        audioFile.delete();
                    }
					try {
                        audioFile.createNewFile();
                    }catch (IOException e) {
						TZLog.i(TAG, "RecordAsyncTask...Failed to create " + destPath);
						return null;
					}
					DataOutputStream destFile = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(audioFile)));
					
					int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioEncoding);
					//use a buffer of at least 4096
					minBufferSize = (minBufferSize < 4096) ? 4096 : minBufferSize;
		            if (audioRecord != null) {
		            	audioRecord.release();
		                audioRecord = null;
		            }
					audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioEncoding, minBufferSize);
					// If the microphone could not be opened, the recorder is released and the
					// stream closed before returning, so no AGC runs and destPath is not written.
					if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
						TZLog.i(TAG, "RecordAsyncTask...record.getState()=" + audioRecord.getState());
						audioRecord.release();
		                audioRecord = null;
		                destFile.close();
						return null;
					} else {
						TZLog.d(TAG, "RecordAsyncTask...initialised at " + audioRecord.getSampleRate());
					}
					short[] buffer = new short[minBufferSize];
					int audioStatus;
					audioRecord.startRecording();
					// Ends when stopRecording clears the flag, checked once per read, or when a write fails.
					while(recording){
						// read returns the number of samples read or a negative error code; a
						// negative value makes the inner loop write nothing and the outer loop
						// reads again.
						audioStatus = audioRecord.read(buffer, 0, buffer.length);
						for(int i = 0; i < audioStatus; i++){
							writeLittleEndianShort(destFile, buffer[i]);
						}
					};
					audioRecord.stop();
					TZLog.d(TAG, "RecordAsyncTask...audioFile.length=" + audioFile.length());
					destFile.close();
					// Runs only after the stream is closed, so TZAgc reads the complete file.
					applyAgc(tmpPath);
	            }
			}
			catch(Exception e){
				TZLog.i(TAG, "RecordAsyncTask doInBackground...Exception");
	        }
			
            return null;
        }

        /**
         * Passes the 80-sample frame size and 8000 Hz rate the recording used; a missing source
         * returns before destPath is touched, and the source is deleted after processing.
         */
        public final void applyAgc(String sourceFilePath){
			TZLog.d(TAG, "doAgc begin sourceFilePath = " + sourceFilePath
					+ " destFilePath = " + destPath);
			File soureFile = new File(sourceFilePath);
			if(!soureFile.exists()){
				TZLog.e(TAG, "doAgc source file = " + sourceFilePath + " not exist");
				return;
			}
			TZAgc tzAgc = new TZAgc(sourceFilePath, destPath);
			tzAgc.setAgcParameter(VoicemailRecorderPlayerMgr.getFrameSize(), sampleRate, 10);
			tzAgc.process();
			tzAgc.destroy();
			soureFile.delete();
			TZLog.d(TAG, "doAgc end");
		}

        @Override
        public void onPostExecute(Void result) {
        	TZLog.d(TAG, "RecordAsyncTask onPostExecute...exit");
        	// Released here as well as on the failure path, so a finished run frees the recorder
        	// on the main thread.
        	if (audioRecord != null) {
            	audioRecord.release();
                audioRecord = null;
            }
        	// Another startRecording may have replaced recordTask meanwhile; the field is cleared
        	// only if it still points at this task.
        	if (recordTask == this) {
        		clearRecordTask();
        	}
        	
        	// Sent whether or not the recording succeeded.
        	sendBroadcastForRecordCompletion();
        	
        }
    }

	/**
	 * Reads two bytes, low first: bytes 0x34 then 0x12 give 0x1234. An IOException is logged and
	 * yields 0.
	 */
	public static short readLittleEndianShort(DataInputStream in){
		int lowByteValue, highByteValue;
		try {
			lowByteValue = in.read();
			highByteValue = in.read();

			return (short) (((highByteValue << 8) & 0xFF00) | lowByteValue);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

    /**
     * Inverse of readLittleEndianShort: 0x1234 is written as 0x34 then 0x12.
     */
    public static void writeLittleEndianShort(DataOutputStream out,short value) throws IOException {
        out.writeByte(0xff & value);
        out.writeByte(0xff & (value >> 8));
	}
}
