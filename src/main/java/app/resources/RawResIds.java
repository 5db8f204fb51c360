package app.resources;

/**
 * Raw resource ids, type byte 0x0e; each must equal the matching R.raw value. Numbers follow
 * alphabetical name order, not the order written here: walkie is listed first yet is 0x26, between
 * vc_ringing 0x25 and walkietalkie 0x27. shake here is 0x7f0e0017 while AnimationResIds.shake is
 * 0x7f010034; same name, different type, so the two are not interchangeable.
 */
public final class RawResIds {



  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.walkie}.
   */

  public static final int walkie = 0x7f0e0026;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.alarm}.
   */

  public static final int alarm = 0x7f0e0000;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.begin_record}.
   */

  public static final int begin_record = 0x7f0e0001;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.begin_talk}.
   */

  public static final int begin_talk = 0x7f0e0002;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.call_connected}.
   */

  public static final int call_connected = 0x7f0e0003;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.callended}.
   */

  public static final int callended = 0x7f0e0004;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.calypso}.
   */

  public static final int calypso = 0x7f0e0005;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.ct_error}.
   */

  public static final int ct_error = 0x7f0e0006;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.ctbusy}.
   */

  public static final int ctbusy = 0x7f0e0007;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.dialtone}.
   */

  public static final int dialtone = 0x7f0e0008;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.end_record}.
   */

  public static final int end_record = 0x7f0e0009;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.end_video_record}.
   */

  public static final int end_video_record = 0x7f0e000a;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.invite}.
   */

  public static final int invite = 0x7f0e000c;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.jbl_ambiguous}.
   */

  public static final int jbl_ambiguous = 0x7f0e000d;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.kt132}.
   */

  public static final int kt132 = 0x7f0e000e;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.poor_call_quality}.
   */

  public static final int poor_call_quality = 0x7f0e000f;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.pstn_call_dialtone}.
   */

  public static final int pstn_call_dialtone = 0x7f0e0010;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.received_message}.
   */

  public static final int received_message = 0x7f0e0011;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.s1}.
   */

  public static final int s1 = 0x7f0e0012;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.s2}.
   */

  public static final int s2 = 0x7f0e0013;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.s3}.
   */

  public static final int s3 = 0x7f0e0014;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.s4}.
   */

  public static final int s4 = 0x7f0e0015;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.s5}.
   */

  public static final int s5 = 0x7f0e0016;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.shake}.
   */

  public static final int shake = 0x7f0e0017;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.sim_toolkit_positive_ack}.
   */

  public static final int sim_toolkit_positive_ack = 0x7f0e0018;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.sms_received1}.
   */

  public static final int sms_received1 = 0x7f0e0019;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.sms_received2}.
   */

  public static final int sms_received2 = 0x7f0e001a;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.sms_received3}.
   */

  public static final int sms_received3 = 0x7f0e001b;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.sms_received4}.
   */

  public static final int sms_received4 = 0x7f0e001c;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.sq_alarm}.
   */

  public static final int sq_alarm = 0x7f0e001d;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.sq_beep_beep}.
   */

  public static final int sq_beep_beep = 0x7f0e001e;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.talk_auto_stop}.
   */

  public static final int talk_auto_stop = 0x7f0e001f;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.telegraph}.
   */

  public static final int telegraph = 0x7f0e0020;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.tweet_sent}.
   */

  public static final int tweet_sent = 0x7f0e0021;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.ussd}.
   */

  public static final int ussd = 0x7f0e0022;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.vc_ended}.
   */

  public static final int vc_ended = 0x7f0e0023;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.vc_invitation_accepted}.
   */

  public static final int vc_invitation_accepted = 0x7f0e0024;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.vc_ringing}.
   */

  public static final int vc_ringing = 0x7f0e0025;

  /**
   * <i>raw</i>
   * <p>
   * Id resource for {@code R.raw.walkietalkie}.
   */

  public static final int walkietalkie = 0x7f0e0027;

  /**
   * This fills the single gap at 0x0b, between end_video_record 0x0a and invite 0x0c, so every
   * entry from 0x00 to 0x27 is present.
   */
  public static final int firebase_common_keep = 0x7f0e000b;

  /**
   * No number is given for this sound, so it takes the generated R.raw value of its name.
   */
  public static final int speaker_promoted = R.raw.speaker_promoted;
}
