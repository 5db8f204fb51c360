/*
 * Lets the user crop an image and saves the crop as a JPEG file. Callers pass a source URI, a
 * source path and a target path through createCropIntent or startCropForResult, under the same
 * extra keys that readIntentData reads. init loads the source and shows it in the crop layout.
 * Save clips, resizes, writes the file and returns its path under "clipImagePath" with RESULT_OK.
 * Cancel, or a failed write, returns RESULT_CANCELED.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import app.core.CameraPhotoManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.util.AppStorage;
import app.util.ImageTools;
import app.util.KeyboardUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import me.elrania.app.im.imageutil.crop.ClipImageLayout;
import me.syvovik.app.im.log.TZLog;

public class ImageCropActivity extends DTActivity implements View.OnClickListener 
{
	public Button cancelButton;
	public Button saveButton;
	public ClipImageLayout clipImageLayout;
	public String clipImagePath;
	public String srcImagePath;
	public String srcImageUri;
	public Bitmap bitmap;
	public Uri srcUri;
	
	/**
	 * Only message 13 is handled; init posts it 300 ms after setup to hide the keyboard.
	 */
	public Handler myHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int msg_what = msg.what;
			switch(msg_what)
			{
			case 13:
				hideKeyboard();
				break;
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_image_crop);
		readIntentData();
		init();
	}
	
	/**
	 * Builds the same intent as startCropForResult but leaves launching to the caller.
	 */
	public static Intent createCropIntent(Activity act, String imageUri, String imagePath, String clipPath)
	{
		Intent intent = new Intent(act, ImageCropActivity.class);
		intent.putExtra("srcImageUri", imageUri);
		intent.putExtra("clipImagePath", clipPath);
		intent.putExtra("srcImagePath", imagePath);
		return intent;
	}
	
	public static void startCropForResult(Activity act, int reqcode, String imageUri, String imagePath, String clipPath)
	{
		Intent intent = new Intent(act, ImageCropActivity.class);
		intent.putExtra("srcImageUri", imageUri);
		intent.putExtra("clipImagePath", clipPath);
		intent.putExtra("srcImagePath", imagePath);
		act.startActivityForResult(intent, reqcode);
	}

	public final boolean cropAndSave()
	{
		Bitmap clipBitmap = clipImageLayout.clip();
		try {
			// If resizing throws, the unresized clip from the layout is saved instead.
			clipBitmap = ImageTools.resizeBitmapForHd(clipBitmap, 640, 640);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (clipImagePath == null) {
			// The default path is stored in the field so that onClick returns the same path that
			// was written.
			clipImagePath = getDefaultClipPath();
		}
		return saveClipImage(clipImagePath, clipBitmap);
	}
	
	public final String getDefaultClipPath() {
		File dir = new File(getExternalCacheDir(), "clip");
		File clipFile = new File(dir, "DTClip.JPG");
		return clipFile.getAbsolutePath();
	}
	
	public final void readIntentData() 
	{
		Intent intent = getIntent();
		srcImageUri = intent.getStringExtra("srcImageUri");
		srcImagePath = intent.getStringExtra("srcImagePath");
		clipImagePath = intent.getStringExtra("clipImagePath");
		
		if (srcImageUri != null) {
			String message = " source photo: " + srcImageUri;
			TZLog.d(ImageCropActivity.class.getSimpleName(), 
					message);
			// srcUri stays null when no URI extra was given, and init then falls back to it only
			// if bitmap loading also failed.
			srcUri = Uri.parse(srcImageUri);
		}
	}

	public final void hideKeyboard()
	{
		KeyboardUtil.hideKeyboard(this);
	}
	
	public final boolean saveClipImage(String path, Bitmap clipBitmap)
	{
		TZLog.d(ImageCropActivity.class.getSimpleName(), ImageCropActivity.class.getSimpleName() + ".saveClipImage=" + path);
		boolean result = false;
		// A null path returns false without touching any file.
		if(path == null) return result;

		FileOutputStream out = null;
		try {
			// The parent directory is created, any existing file is deleted and an empty one
			// created, then the stream opens with append false, so the old image never survives.
			AppStorage.ensureParentDir(path);
			File file = new File(path);
			if (file.isFile() && file.exists()) {
				file.delete();
			}
			file.createNewFile();
			
			out = new FileOutputStream(path, false);
			// JPEG quality is 80 out of 100.
			clipBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
			result = true;
		}
		catch(FileNotFoundException fe){
			fe.printStackTrace();
			TZLog.e(ImageCropActivity.class.getSimpleName(), ImageCropActivity.class.getSimpleName() + ".saveClipImage filenotfound:" + fe.getMessage());
		}
		catch(IOException io){
			io.printStackTrace();
			TZLog.e(ImageCropActivity.class.getSimpleName(), ImageCropActivity.class.getSimpleName() + ".saveClipImage io:" + io.getMessage());
		} finally {
			// This close covers the exception paths; on success the stream was already closed
			// inside the try.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public final void init()
	{
		clipImageLayout = (ClipImageLayout)findViewById(IdRes.id_clipImageLayout);

		// The rotated bitmap is preferred. Only when it is null does the layout load the image
		// from the URI itself.
		bitmap = CameraPhotoManager.loadRotatedBitmap(this, srcImageUri, srcImagePath);
		if (bitmap != null) {
			clipImageLayout.setBitmap(bitmap);
		} else {
			clipImageLayout.setImageByUri(srcUri);
		}

		cancelButton = (Button)findViewById(IdRes.button_crop_cancel);
		cancelButton.setOnClickListener(this);
		saveButton = (Button)findViewById(IdRes.button_crop_save);
		saveButton.setOnClickListener(this);

		myHandler.sendEmptyMessageDelayed(13, 300);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.button_crop_cancel) {
			setResult(RESULT_CANCELED);
			finish();
		}
		else if (v.getId() == IdRes.button_crop_save) {
			// The result path is only returned when saveClipImage reports that the write
			// succeeded.
			if (cropAndSave()) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("clipImagePath", clipImagePath);
				setResult(RESULT_OK, resultIntent);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}

    @Override
	public void onDestroy() {
    	super.onDestroy();
    	
    	// Only the loaded source bitmap is recycled here; the clipped bitmap is not kept in a
    	// field.
    	if (bitmap != null) {
    		if (!bitmap.isRecycled()) {
    			bitmap.recycle();
    			System.gc();
    		}
    	}
	}
}
