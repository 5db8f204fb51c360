package me.elrania.app.im.datatype.message;

import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

/**
 * An MMS exchanged with a phone number: picture (17), location (18), video (19) or voice (336).
 * The clips are uploaded and the receiver gets links: the thumbnail, the content and an HTML page
 * that shows them. The URLs start empty, not null, until they are uploaded.
 */
public class DTSmsMmsMessage extends DtSharingContentMessage {

    private static final long serialVersionUID = 1L;

    private String thumbnailUrl = "";
    private String contentUrl = "";
    private String htmlfileUrl = "";
    private String targetPhoneNumber;
    private String mmsToken;
    /** voice only: length in seconds, and the local file */
    private int durationTime;
    private String voicePath;
    private int remainPlayingTime;
    private VoiceMessageWaveState waveState = VoiceMessageWaveState.STOP;
    /** the user allowed downloading this message's content over a mobile network */
    private boolean bContinueBy3G;

    public DTSmsMmsMessage() {
        super();
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getHtmlfileUrl() {
        return htmlfileUrl;
    }

    public void setHtmlfileUrl(String htmlfileUrl) {
        this.htmlfileUrl = htmlfileUrl;
    }

    public String getTargetPhoneNumber() {
        return targetPhoneNumber;
    }

    public void setTargetPhoneNumber(String targetPhoneNumber) {
        this.targetPhoneNumber = targetPhoneNumber;
    }

    /**
     * The number the message is sent from, which is its sender.
     */
    public String getFromPhoneNumber() {
        return getSenderId();
    }

    public String getMmsToken() {
        return mmsToken;
    }

    public void setMmsToken(String mmsToken) {
        this.mmsToken = mmsToken;
    }

    public int getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public int getRemainPlayingTime() {
        return remainPlayingTime;
    }

    public void setRemainPlayingTime(int remainPlayingTime) {
        this.remainPlayingTime = remainPlayingTime;
    }

    public VoiceMessageWaveState getWaveState() {
        return waveState;
    }

    public void setWaveState(VoiceMessageWaveState waveState) {
        this.waveState = waveState;
    }

    public boolean getBContinueBy3G() {
        return bContinueBy3G;
    }

    public void setBContinueBy3G(boolean bContinueBy3G) {
        this.bContinueBy3G = bContinueBy3G;
    }

    @Override
    public String toString() {
        return super.toString() + " targetPhoneNumber=" + targetPhoneNumber + " thumbnailUrl=" + thumbnailUrl
                + " contentUrl=" + contentUrl + " htmlfileUrl=" + htmlfileUrl + " durationTime=" + durationTime;
    }
}
