package me.elrania.app.im.push.parse;

/**
 * The meta data of the credit pushes (new credits arrived, credits expired, love sent), read from
 * the push's JSON with Gson and handed to the notification that shows the push. The notifications
 * show their own texts, so no field of the meta data is read yet.
 */
public class ParseMetaData {
}
