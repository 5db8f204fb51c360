/*
 * Turns one conversation's stored messages into an HTML page, zips that page with the picture
 * files it references, and posts a LinkHolder carrying the zip's URI and an email title on the
 * EventBus. exportConversation drives the flow: createHtmlBuilder loads the messages from
 * DbMessageManager and has the inner HtmlBuilder render them and write index.html under
 * AppStorage.defaultPath, then zipAttachments compresses every path the builder collected.
 * HtmlBuilder keeps the markup and the attachment list as shared state across its methods. init
 * must run before any append method, and build calls it itself.
 */
package app.core;

import app.resources.R;
import app.callhistory.db.DbMessageManager;
import app.conversation.Conversation;
import app.data.setting.LinkHolder;
import app.util.AppStorage;
import app.imagecache.BitmapCache;
import app.util.EmojiUtils;
import app.util.FileUris;
import app.util.MessageTools;
import app.util.TimeUtils;
import app.util.ZipCompressor;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

public class ConversationEmailExporter {

    public final String buildEmailTitle(Conversation conversation) {
        // The email_title resource is a format string filled with the chat title from
        // MessageTools, so it is expected to hold one string placeholder.
        String title = DTApplication.getInstance().getString(R.string.email_title);
        String zipFileName = MessageTools.getChatTitle(conversation);
        String emailTitle = String.format(title, zipFileName);
        return emailTitle;
    }

    public final ArrayList<DTMessage> loadConversationMessages(Conversation conversation) {
        TZLog.i("ConversationTransform2EmailMgr", "get Conversatio nMessage Data by conversation id");

        // Messages come back in whatever order DbMessageManager returns them, and the page renders
        // them in that same order.
        ArrayList<DTMessage> messages = DbMessageManager.getMessagesByConversation(conversation
                .getConversationId());

        return messages;
    }

    public boolean exportConversation(Conversation conversation) {
        TZLog.i("ConversationTransform2EmailMgr", "start transform conversation to attachment.");

        // Rendering must come first because build writes index.html and fills the attachment list
        // that zipAttachments reads next.
        HtmlBuilder htmlBuilder = createHtmlBuilder(conversation);

        String emailTitle = buildEmailTitle(conversation);

        // Example: if formatFileTimestamp yields T, the archive path is AppStorage.defaultPath +
        // "/T-ChatHistory.zip". The timestamp makes the name differ from one export to the next.
        String zipFileName = AppStorage.defaultPath + "/"
                +TimeUtils.formatFileTimestamp(System.currentTimeMillis())  + "-ChatHistory.zip";

        zipAttachments(htmlBuilder, zipFileName);

        LinkHolder holder = new LinkHolder();
        holder.title = emailTitle;
        // The URI points at the zip path whether or not zipAttachments wrote an archive there.
        holder.uri = FileUris.getAppFileUri(new File(zipFileName));

        // Posting the holder hands the title and URI to whichever subscriber handles LinkHolder.
        // The exporter itself opens no email.
        org.greenrobot.eventbus.EventBus.getDefault().post(holder);

        return false;
    }

    public final HtmlBuilder createHtmlBuilder(Conversation conversation) {
        ArrayList<DTMessage> messages = loadConversationMessages(conversation);
        TZLog.i("ConversationTransform2EmailMgr",
                "conversation message data size = " + messages.size());

        TZLog.i("ConversationTransform2EmailMgr", "transform Message data to HTML");
        // After build returns, html holds the whole page and index.html has been written, unless
        // writeToFile logged an error.
        HtmlBuilder htmlBuilder = new HtmlBuilder();
        htmlBuilder.setData(messages, conversation);

        htmlBuilder.build();
        return htmlBuilder;
    }

    public final void zipAttachments(HtmlBuilder htmlBuilder, String zipFileName) {
        TZLog.i("ConversationTransform2EmailMgr", "zip All files(picture, html) to a zip file");
        // After a full build the list holds at least index.html, so an archive is written whenever
        // build reached init.
        if (htmlBuilder.getAttachmentPaths().size() > 0) {
            ZipCompressor compressor = new ZipCompressor(zipFileName);
            ArrayList<String> attachmentPaths = htmlBuilder.getAttachmentPaths();
            // The presized array receives the paths in the order they were added: index.html
            // first, then each picture in message order.
            compressor
                    .compress((String[])attachmentPaths.toArray(new String[attachmentPaths.size()]));
        }
    }

    /**
     * Builds one page in html and the list of files to ship in attachmentPaths. Both are created
     * by init, so the append methods require init to have run first.
     */
    public class HtmlBuilder {
        public ArrayList<DTMessage> messages;
        public Conversation conversation;
        public StringBuilder html;
        /**
         * Every build writes to this one fixed path, so a later build replaces the page written by
         * an earlier one.
         */
        public String outputPath = AppStorage.defaultPath + "/index.html";

        /**
         * The labels are read from resources when the builder is constructed, so they use the
         * locale in effect at that moment.
         */
        public String sendFromLabel = DTApplication.getInstance().getString(R.string.send_from);

        public String receiveFromLabel = DTApplication.getInstance().getString(R.string.receive_from);

        public String messageContentLabel = DTApplication.getInstance().getString(
                R.string.message_content);

        public String messageTimeLabel = DTApplication.getInstance()
                .getString(R.string.message_time);

        public String htmlTitle = DTApplication.getInstance().getString(R.string.html_title);

        public ArrayList<String> attachmentPaths;

        public ArrayList<String> getAttachmentPaths() {
            return attachmentPaths;
        }

        /**
         * 获得消息发送或接受的时间
         */
        public final long getMessageTime(DTMessage msg) {
            // Messages sent by the user take getMsgTimestamp and all others take getMsgTime. Type
            // 263 always takes getMsgTimestamp, whoever sent it. This one value drives both the
            // date bars and each message's time cell.
            long time;
            if (msg.isSentBySelf(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                time = msg.getMsgTimestamp();
            } else {
                time = msg.getMsgTime();
            }
            if (msg.getMsgType() == 263) {
                time = msg.getMsgTimestamp();
            }
            return time;
        }

        public final void init() {
            // Calling init again discards everything rendered so far.
            html = new StringBuilder();
            attachmentPaths = new ArrayList<String>();
            // The page's own path goes in first so the archive always contains index.html next to
            // the pictures.
            attachmentPaths.add(outputPath);
            appendHeader();
        }

        public void setData(ArrayList<DTMessage> messages, Conversation conversation) {
            // Only the references are stored here. Nothing is rendered until build runs.
            this.messages = messages;
            this.conversation = conversation;
        }

        public final void appendTimeHeader(DTMessage msg) {
            long msgTime = getMessageTime(msg);
            String date = TimeUtils.formatDate(msgTime);
            TZLog.i("ConversationTransform2EmailMgr", "time = " + msgTime + ", date = " + date);
            // Writes a centered date bar styled by the bg_time rule that appendHeader defines.
            html.append(String.format("<div class=\"bg_time\">%1$s</div>\n", date));
        }

        public void build() {
            // When messages or conversation is null, nothing is rendered, no file is written, and
            // html and attachmentPaths keep their previous values.
            if (messages != null) {
                if (conversation == null) {
                    return;
                }

                init();

                DTMessage msg;
                DTMessage lastShownMsg = null;
                int msgTypeInt;

                for (int i = 0, size = messages.size(); i < size; i++) {
                    msg = messages.get(i);

                    // A tip message is skipped entirely, including as the reference for the next
                    // date comparison.
                    if (msg.isTipMessage()) {
                        continue;
                    }

                    if (lastShownMsg == null) {
                        // The first rendered message always gets a date bar. Example: messages on
                        // day 1, day 1 and day 2 get bars before the first and the third only.
                        appendTimeHeader(msg);
                    } else {
                        // A date header is written when the date differs from the last rendered
                        // message; tips are not compared.
                        long lastMsgTime = getMessageTime(lastShownMsg);
                        long currMsgTime = getMessageTime(messages.get(i));
                        if (!TimeUtils.isSameDateString(currMsgTime, lastMsgTime)) {
                            appendTimeHeader(msg);
                        }
                    }
                    lastShownMsg = msg;

                    msgTypeInt = msg.getMsgType();

                    // The first group of codes renders as a picture. Every other code, whether
                    // listed or not, reaches default and renders as text.
                    switch (msgTypeInt) {
                        case 2:
                        case 3:
                        case 17:
                        case 18:
                        case 91:
                        case 93:
                            appendImageMessage(msg, conversation, msgTypeInt);
                            break;

                        case 5:
                        case 6:
                        case 9:
                        case 19:
                        case 92:
                        case 94:
                        case 263:
                        case 336:
                        case 592:
                        default:
                            appendTextMessage(msg, conversation, msgTypeInt);
                            break;
                    }
                }

                appendFooter();
                // The footer must close the page before the buffer is written out.
                writeToFile(html);
            }
        }

        /**
         * Null becomes an empty string. Quotes are escaped too because results also go into the
         * img src attribute. Example: Tom & "Al" becomes Tom &amp; &quot;Al&quot;.
         */
        private String escapeHtml(String text) {
            if (text == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder(text.length());
            // Only the five characters below change. Every other character, including non-ASCII
            // text, is copied as it is.
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                switch (c) {
                    case '<':
                        sb.append("&lt;");
                        break;
                    case '>':
                        sb.append("&gt;");
                        break;
                    case '&':
                        sb.append("&amp;");
                        break;
                    case '"':
                        sb.append("&quot;");
                        break;
                    case '\'':
                        sb.append("&#39;");
                        break;
                    default:
                        sb.append(c);
                        break;
                }
            }
            return sb.toString();
        }

        public final boolean fileExists(String filePath) {
            // A null or empty path counts as missing, so the callers fall back to the small clip
            // without building a File.
            if (filePath == null || "".equals(filePath)) {
                return false;
            }

            File file = new File(filePath);
            return file.exists();
        }

        /**
         *  append an image message to the html.
         */
        public final void appendImageMessage(DTMessage msg, Conversation conversation, int type) {
            // The block layout is the same as in appendTextMessage: a tinted table and the fixed
            // name Me for the user's own messages, and a plain table with the escaped sender name
            // for everyone else.
            html.append("<div class=\"msg\">\n");

            if (msg.isSentBySelf(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                html.append("<table width=\"100%\" border=\"0\" cellspacing=\"5\" cellpadding=\"0\" style=\"background-color:#d8ebf8;\">\n");
            } else {
                html.append("<table width=\"100%\" border=\"0\" cellspacing=\"5\" cellpadding=\"0\" >\n");
            }

            html.append("<tr>\n");

            if (msg.isSentBySelf(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                html.append(String
                        .format("<td width=\"56%%\" align=\"left\"><span>%1$s </span> Me</td>\n",
                                sendFromLabel));
            } else {
                html.append(String
                        .format("<td width=\"56%%\" align=\"left\"><span>%1$s </span> %2$s</td>\n",
                                this.receiveFromLabel, escapeHtml(MessageTools.getMessageSenderName(msg))));
            }

            long msgTime = getMessageTime(msg);
            String time = TimeUtils.formatTimeHms(msgTime);
            html.append(String
                    .format("<td width=\"44%%\" align=\"right\"><span>%1$s </span>%2$s</td>\n",
                            messageTimeLabel, time));

            html.append("</tr>\n");

            html.append("<tr>\n");

            // For a code outside both groups, picName stays empty, which gives an img with an
            // empty src and adds no attachment.
            String picName = "";
            switch (type) {
                case 2:
                case 17:
                case 91:
                    DtSharingContentMessage scmsg = (DtSharingContentMessage)msg;
                    // The large clip is used when its file exists on disk. Otherwise the small
                    // clip's path is recorded without checking that its file exists.
                    if (fileExists(scmsg.getBigClipPath())) {
                        picName = scmsg.getBigClipName();
                        attachmentPaths.add(scmsg.getBigClipPath());
                    } else {
                        picName = scmsg.getSmallClipName();
                        attachmentPaths.add(scmsg.getSmallClipPath());
                    }
                    break;

                case 3:
                case 18:
                case 93:
                    scmsg = (DtSharingContentMessage)msg;
                    // This group uses the same large-then-small selection as the group above.
                    if (fileExists(scmsg.getBigClipPath())) {
                        picName = scmsg.getBigClipName();
                        attachmentPaths.add(scmsg.getBigClipPath());
                    } else {
                        picName = scmsg.getSmallClipName();
                        attachmentPaths.add(scmsg.getSmallClipPath());
                    }
                    break;
                default:
                    break;
            }

            // The src is the clip's name rather than its full path, and the size is fixed at 200
            // by 200 whatever the picture's dimensions.
            html.append(String.format(
                    "<td colspan=\"2\"><img src=\"%1$s\" width=\"200.00\" height=\"200.00\"/></td>\n",
                    escapeHtml(picName)));
            html.append("</tr>\n");

            html.append("</table>\n");
            html.append("</div>\n");
        }

        /**
         * append text message to html
         */
        public final void appendTextMessage(DTMessage msg, Conversation conversation, int type) {
            // The header row is built exactly as in appendImageMessage, so any change to that
            // layout must be made in both methods.
            html.append("<div class=\"msg\">\n");

            if (msg.isSentBySelf(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                html.append("<table width=\"100%\" border=\"0\" cellspacing=\"5\" cellpadding=\"0\" style=\"background-color:#d8ebf8;\">\n");
            } else {
                html.append("<table width=\"100%\" border=\"0\" cellspacing=\"5\" cellpadding=\"0\" >\n");
            }

            html.append("<tr>\n");

            if (msg.isSentBySelf(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                html.append(String
                        .format("<td width=\"56%%\" align=\"left\"><span>%1$s </span> Me</td>\n",
                                sendFromLabel));
            } else {
                html.append(String
                        .format("<td width=\"56%%\" align=\"left\"><span>%1$s </span> %2$s</td>\n",
                                this.receiveFromLabel, escapeHtml(MessageTools.getMessageSenderName(msg))));
            }

            long msgTime = getMessageTime(msg);
            String time = TimeUtils.formatTimeHms(msgTime);
            html.append(String
                    .format("<td width=\"44%%\" align=\"right\"><span>%1$s </span>%2$s</td>\n",
                            messageTimeLabel, time));

            html.append("</tr>\n");

            html.append("<tr>\n");

            // Media, card and voice codes show a localized placeholder instead of content. Only
            // the default branch reads getContent.
            String msgContent = "";
            switch (type) {
                case 592:
                    // This code shows the same string whoever sent the message.
                    msgContent = DTApplication.getInstance().getString(R.string.receive_voice_mail);
                    break;

                case 6:
                case 19:
                case 92:
                    if (msg.isSentBySelf(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                        // send video
                        msgContent = DTApplication.getInstance().getString(R.string.send_video);
                    } else {
                        msgContent = DTApplication.getInstance().getString(R.string.receive_video);
                    }
                    break;

                case 9:
                case 336:
                    if (msg.isSentBySelf(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                        // send voice message
                        msgContent = DTApplication.getInstance().getString(
                                R.string.send_voice_message);
                    } else {
                        msgContent = DTApplication.getInstance().getString(
                                R.string.receive_voice_message);
                    }
                    break;

                case 5:
                case 94:
                    if (msg.isSentBySelf(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                        // send contact card
                        msgContent = DTApplication.getInstance().getString(R.string.send_contact);
                    } else {
                        msgContent = DTApplication.getInstance().getString(R.string.receive_contact);
                    }
                    break;
                default:
                    try {
                        // Escaping runs before the emoji conversions, so whatever those
                        // conversions insert reaches the page unescaped.
                        msgContent = escapeHtml(msg.getContent());
                        msgContent = EmojiUtils.convertEmojiCodes(null, msgContent);
                        msgContent = EmojiUtils.restoreEmojiText(BitmapCache.emojiNames,
                                BitmapCache.emojiCodes, msgContent, true);
                        // The text is re-decoded from platform-charset bytes as UTF-8, which
                        // leaves it unchanged when the platform charset is UTF-8.
                        msgContent = new String(msgContent.getBytes(), "utf-8");
                    } catch (Exception e) {
                        TZLog.e("ConversationTransform2EmailMgr",
                                "set msgContent to \"\", exception: " + e.toString());
                        // Any failure in this chain blanks only the content. The message's row is
                        // still rendered with an empty body.
                        msgContent = "";
                        break;

                    }

                    break;
            }

            // messageContentLabel is inserted unescaped. msgContent was escaped earlier in the
            // default branch, or comes from a resource string.
            html.append(String.format("<td colspan=\"2\"><span>%1$s </span> %2$s</td>\n",
                    messageContentLabel, msgContent));
            html.append("</tr>\n");

            html.append("</table>\n");
            html.append("</div>\n");

        }

        /**
         * append the end of html.
         */
        public final void appendFooter() {
            // These tags close the body and html opened by appendHeader, so nothing may be
            // appended after them.
            html.append("</body>\n");
            html.append("</html>\n");
        }

        /**
         * append the top of html.
         */
        public final void appendHeader() {
            // The meta tag declares UTF-8 to match the bytes writeToFile writes. The style block
            // also defines the msg and bg_time classes used by the message blocks and date bars.
            html.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n");
            html.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">\n");
            html.append("<head>\n");
            html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n");
            html.append(String.format("<title>%1$s</title>\n", htmlTitle));
            html.append("<style type=\"text/css\">\n");
            html.append("body{ font-family:Verdana, Geneva, sans-serif; font-size:14px;}\n");
            html.append(".msg{ border-bottom:1px solid #CCC; padding:8px 5px;}\n");
            html.append(".msg span{ font-weight:bold;}\n");
            html.append(".bg_time{ border-radius:20px; height:25px; line-height:25px; font-size:12px; background-color:#666666; color:#FFF; text-align:center; width:200px; margin:10px auto; font-weight:bold;}\n");
            html.append("</style>\n");
            html.append("</head>\n");
            html.append("<body>\n");
        }

        /**
         * write the stringBuilder's element to file.
         */
        public final void writeToFile(StringBuilder sb) {
            // An existing file is deleted and recreated. If createNewFile fails, the error is only
            // printed and the write below is still attempted.
            File localFile = new File(outputPath);
            if (localFile.exists()) {
                localFile.delete();
            }

            try {
                localFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            DataOutputStream ds = null;
            try {
                ds = new DataOutputStream(new FileOutputStream(localFile));
                // The page is encoded explicitly as UTF-8, whatever the platform's default
                // charset.
                ds.write(sb.toString().getBytes("utf-8"));// utf-8
            } catch (Exception e) {
                TZLog.e("ConversationTransform2EmailMgr", e.toString());
            } finally {
                // The stream is closed in finally, so it is released even when the write throws.
                if (ds != null) {
                    try {
                        ds.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
