/*
 * Pairs an Android Uri with a title string in public fields.
 */
package app.data.setting;

import android.net.Uri;

public class LinkHolder {

    public Uri uri;
    public String title;
}
