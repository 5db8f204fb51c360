/*
 * Deletes, on an AsyncTask background thread, the download directory for each recording key in the
 * first list passed to execute, then empties that list; any further lists are ignored.
 */
package app.call.recording;

import android.os.AsyncTask;

import app.util.FileUtil;

import java.util.ArrayList;

public class RecordingDirCleanupTask extends AsyncTask<ArrayList<String>, Void, Void> {

    @Override
    public Void doInBackground(ArrayList<String>... pathList) {
        if (pathList == null || (pathList != null && pathList.length == 0)) {
            return null;
        }

        if (pathList[0] == null || (pathList[0] != null && pathList[0].size() == 0)) {
            return null;
        }

        for (String url : pathList[0]) {
            // getDownloadPath creates a missing directory before returning its path, which this
            // loop then deletes.
            String directoryPathName = RecordingFileUtil.getDownloadPath(url);
            FileUtil.deleteDirectory(directoryPathName);
        }
        pathList[0].clear();

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
