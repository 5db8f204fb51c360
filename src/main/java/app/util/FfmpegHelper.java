/*
 * Runs a bundled ffmpeg binary to transcode or downscale videos, falling back to a plain copy.
 * prepareFfmpeg unpacks the binary from the ffmpeg.zip asset when it is missing or the stored
 * version is not 2. It also sets exePath, which execCommand needs. encodeArgs is shared static
 * state: chooseScale and transcodeWithMpeg4 overwrite it, and scaleVideo passes whatever it holds
 * to transcode.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.core.MessageUtil;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

@SuppressLint("NewApi")
public class FfmpegHelper {
    public static String exePath;

    public static String encodeArgs = " -vcodec mpeg4 -vf scale=640:480 -acodec aac ";

    public static void prepareFfmpeg(Context cxt) {
        exePath = "data/data/";
        exePath += cxt.getPackageName() + "/ffmpeg";
        try {

            File target = new File(exePath);
            int versionCode = FfmpegInfoStore.getFfmpegVersionCode();
            if (target.exists() && versionCode == 2) {
                // perfect!
            } else {
                synchronized (FfmpegHelper.class) {
                    // The existence check is repeated under the class lock, so callers that race
                    // here extract the binary only once.
                    if (target.exists() && versionCode == 2) {

                    } else {
                        extractFfmpeg(cxt,exePath);
                        // Executable for the owner only; if the file is still missing afterwards,
                        // the exists check fails again and extraction is retried on the next call.
                        target.setExecutable(true, true);
                        FfmpegInfoStore.setFfmpegVersionCode(2);
                    }
                }
            }

        } catch (IOException e) {

        }
    }

    // 只执行一次：删除旧版本遗留的 ffmpeg 可执行文件
    public static void cleanupLegacyExe(Context cxt){
        if (Build.VERSION.SDK_INT < 20){
            return;
        }
        // The flag is set before deleting, so the deletion is attempted at most once;
        // prepareFfmpeg later finds the file missing and extracts it again.
        boolean flag = FfmpegInfoStore.getLocalFlag("is_using_ffmpeg_pie");
        if (!flag){
            FfmpegInfoStore.putLocalFlag("is_using_ffmpeg_pie",true);

            exePath = "data/data/";
            exePath += cxt.getPackageName() + "/ffmpeg";
            TZLog.d("Ffmpeg", "mExePath is " + exePath);

            File delFile = new File(exePath);
            if (delFile.exists()) {
                delFile.delete();
            }

        }
    }

    /**
     * Does nothing for null paths or a missing source. If the output is not playable, or ffmpeg
     * cannot be run, the source is copied to the target unchanged.
     */
    public static void transcode(String source,String target, String cmd,  Context cxt){
        if (source == null || target == null){
            return;
        }

        File infile = null;
        File outfile = null;
        infile = new File(source);
        TZLog.d("Ffmpeg", "infile source is " + infile + " outfile is " + target);

        if (infile.exists()) {
            try {
                prepareFfmpeg(cxt);
                execCommand(cxt, source, target,cmd);

                // Whether the output plays, not ffmpeg's exit status, decides between keeping it
                // and copying the source over it.
                if (!MessageUtil.isVideoPlayable(target)) {
                    outfile = new File(target);
                    if (outfile.exists()) {
                        outfile.delete();
                    }
                    FileUtil.copyFile(infile, new File(target));
                }
            } catch (IOException e) {
                TZLog.e("Ffmpeg", "transcode exec failed " + e);
                FileUtil.copyFile(infile, new File(target));
            }
        }
    }

    public static void extractFfmpeg(Context context, String path) throws IOException {
        String targetDir= "data/data/"+context.getPackageName()+"/";
        unzipFfmpegAssets(targetDir);
    }

    public static void replaceWithTranscoded(Context cxt, String videoPath)
    {
        String[] pathSplit = videoPath.split("\\.");
        if(pathSplit.length>=2){
            // Appends temp to the part before the extension: video/clip.mp4 becomes
            // video/cliptemp.mp4; a name with no dot is kept as it is, so the target equals the
            // source.
            pathSplit[pathSplit.length-2]+="temp";
        }
        String targetDir = "";
        for(int i=0;i<pathSplit.length;i++){
            if(i!=0){
                targetDir+=".";
            }
            targetDir += pathSplit[i];
        }

        transcodeWithMpeg4(DTApplication.getInstance(), videoPath, targetDir);

        File file = new File(targetDir);
        // The temp file's existence is taken as success, and its content then replaces the
        // original.
        if(file.exists()){
            FileUtil.deletePath(videoPath);
            FileUtil.copyFileByPath(targetDir, videoPath);
        }
    }

    public static void transcodeWithMpeg4(Context cxt, String source, String target) {
        if (!new File(source).exists()) {
            return;
        }

        // Overwrites the shared encodeArgs, so a later scaleVideo that gets no video info reuses
        // this value.
        encodeArgs = " -vcodec mpeg4 ";
        transcode(source,target,encodeArgs,cxt);
    }
	
	
	public static void execCommand(Context context, String infile,String outfilePath, String encode) throws IOException {
		TZLog.i("Ffmpeg", "execCMD infile is " + infile);
		Process proc;
		TZLog.i("Ffmpeg", "execCMD mExePath is " + exePath);
        // The command is split on whitespace, as Runtime.exec(String) does, so the paths and args
        // must not contain spaces. ffmpeg's progress on stderr joins stdout, which is read to its
        // end below, so ffmpeg never blocks on a full pipe.
        proc = new ProcessBuilder((exePath + " -y -i " + infile + encode + outfilePath).split("\\s+"))
                .redirectErrorStream(true).start();
        InputStream is = proc.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        try {
            TZLog.i("Ffmpeg", "execCMD outfile name is " + outfilePath);
            while (br.readLine() != null) {
            }
            // Blocks until ffmpeg exits, so the caller can check the output file right afterwards.
            proc.waitFor();
            TZLog.i("Ffmpeg", "execCMD outfile success");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
	}

	public static void scaleVideo(Uri videoUri, String videoPath,
			String outPath, Context context) {

		if (!new File(videoPath).exists()) {
			return;
		}
		TZLog.i("Ffmpeg", "video path is " + videoPath);
		MessageUtil.VideoInfo info = MessageUtil.getVideoInfo(videoPath,
				context, videoUri);
		// With no info, encodeArgs keeps whatever the last call left in it, initially the 640:480
		// scale.
		if (info != null) {
			chooseScale(info);
		}
		TZLog.i("Ffmpeg", "MID_CMD_MP4SCALE is " + encodeArgs);
		transcode(videoPath,outPath,encodeArgs, context);

	}

	public static void chooseScale(MessageUtil.VideoInfo info) {
		int width = info.getVideoWidth();
		int height = info.getVideoHeight();

		TZLog.i("Ffmpeg", "videowidth is " + width + " videoheight is " + height);
		// Only videos over the limit are scaled; a scale height of -1 lets ffmpeg keep the aspect
		// ratio.
		if (width > CallConfig.videoWidth || height > CallConfig.videoHeight) {
			if (width > height) {
				encodeArgs = " -vcodec mpeg4 -vf scale=" + CallConfig.videoWidth + ":-1 -acodec aac ";
			} else {
				// Portrait sources get a width in proportion to the limit width: a limit of 640
				// and a 720 by 1280 source give 640*720/1280 = 360. Multiplying first stops the
				// ratio from truncating to 0.
				int videoScaleWidth = CallConfig.videoWidth * width / height;
				encodeArgs = " -vcodec mpeg4 -vf scale=" + videoScaleWidth + ":-1 -acodec aac ";
			}
		}else{
			// Smaller videos keep their size and are only re-encoded.
			encodeArgs = " -vcodec mpeg4 -acodec aac ";
		}
	}
	
	public static void unzipFfmpegAssets(String rateFilePath) {
		TZLog.d("Ffmpeg", "begin unzipRateFile");
		InputStream is = null;
		try {
			Resources res = DTApplication.getInstance().getResources();
			is = res.getAssets().open("ffmpeg.zip");
			// Unpacks into the given directory; failures, including a missing asset, are printed
			// and not passed on, so extractFfmpeg never sees them.
			ZipUtils.unzip(is, rateFilePath);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		TZLog.d("Ffmpeg", "end unzipRateFile");
	}


}
