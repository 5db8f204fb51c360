/*
 * Runs in the background to download an image from the first URL argument and store its bytes in
 * CallConfig.dataBuffer. It saves them as the photo for the user's own number through
 * DBContactManager, then sends them Base64-encoded to the server with TpClient.updateMyHeadImg.
 * Null, empty or null-first arguments do nothing, and every failure is caught and logged. The
 * result is always null.
 */
package app.task;

import android.os.AsyncTask;

import app.callhistory.db.DBContactManager;
import app.core.AppInfo;
import app.util.CallConfig;
import app.util.ImageTools;

import me.elrania.app.im.datatype.DTUpdateMyHeadImgCmd;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.TZBase64;

/**
 * Downloads the Facebook profile picture, stores it locally and uploads it as the user's head image.
 */
public class UploadMyFacebookHeadPhotoTask extends AsyncTask<String, Void, Void> {

    @Override
    public Void doInBackground(String... urls) {
        // Continues only with a non-null array whose first element is non-null. Extra URLs are
        // ignored.
        if(urls != null && ( urls == null || urls.length != 0) && urls[0] != null){

            try{
                TZLog.i("facebook", " upload facebook head photo "+ urls[0]);

                byte[] bytes = ImageTools.readStreamToBytes(ImageTools.getStreamFromUrl(urls[0]));

                if(bytes != null){
                    // Later steps read the bytes back from this shared static buffer.
                    CallConfig.dataBuffer = bytes;

                    // Long.parseLong throws when the user number is not numeric. The catch below
                    // then logs it, and no upload happens.
                    DBContactManager.saveElraniaPhoto(Long.parseLong(AppInfo.getInstance().getUserNumber()), CallConfig.dataBuffer);
                    DTUpdateMyHeadImgCmd cmd = new DTUpdateMyHeadImgCmd();
                    cmd.base64_imgStr = TZBase64.encode(CallConfig.dataBuffer, 0);
                    TpClient.getInstance().updateMyHeadImg(cmd);
                }else{
                    TZLog.i("facebook", "can't get facebook profile picture");
                }

            }catch(Exception e){
                TZLog.e("UploadMyFacebookHeadPhotoTask","Exception...\nmessage = "+e.getMessage());
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

    }
}
