package app.resources;

/**
 * Array resource ids, type byte 0x03; each must equal the matching R.array value. Entries 0x00 to
 * 0x0f follow alphabetical name order, with MediaControlView_playback_speeds first because upper
 * case sorts before lower case.
 */
public final class ArrayResIds {



  /**
   * <i>array</i>
   * <p>
   * Id resource for {@code R.array.country_codes}.
   */

  public static final int country_codes = 0x7f030002;

  /**
   * <i>array</i>
   * <p>
   * Id resource for {@code R.array.countrycode_name}.
   */

  public static final int countrycode_name = 0x7f030003;

  /**
   * <i>array</i>
   * <p>
   * Id resource for {@code R.array.european}.
   */

  public static final int european = 0x7f030004;

  /**
   * <i>array</i>
   * <p>
   * Id resource for {@code R.array.more_feedback}.
   */

  public static final int more_feedback = 0x7f030008;

  /**
   * <i>array</i>
   * <p>
   * Id resource for {@code R.array.more_feedback_for_email}.
   */

  public static final int more_feedback_for_email = 0x7f030009;

  /**
   * <i>array</i>
   * <p>
   * Id resource for {@code R.array.more_select_language}.
   */

  public static final int more_select_language = 0x7f03000a;

  /**
   * <i>array</i>
   * <p>
   * Id resource for {@code R.array.permission_setting_names}.
   */

  public static final int permission_setting_names = 0x7f03000b;

  /**
   * <i>array</i>
   * <p>
   * Id resource for {@code R.array.timezone_cc}.
   */

  public static final int timezone_cc = 0x7f03000e;

  /**
   * <i>array</i>
   * <p>
   * Id resource for {@code R.array.us_states}.
   */

  public static final int us_states = 0x7f03000f;

  /**
   * These fill the gaps left above: 0x00 to 0x01, 0x05 to 0x07 and 0x0c to 0x0d.
   */
  public static final int MediaControlView_playback_speeds = 0x7f030000;

  public static final int chat_setting_spinner_fontsize = 0x7f030001;

  public static final int group_setting_member_item = 0x7f030005;

  public static final int kiip_moment_name = 0x7f030006;

  public static final int media2_widget_speed_multiplied_by_100 = 0x7f030007;

  public static final int retrieve_access_code_spinner_languages = 0x7f03000c;

  public static final int safety_apps = 0x7f03000d;
}
