/*
 * Maps integer resource names to fixed int ids, held as compile-time constants. Each value is a
 * literal that gets inlined into its callers, so they must be rebuilt if a number here changes.
 * The class has no methods and no state beyond these constants.
 */
package app.resources;

public final class IntegerResIds {



  /**
   * <i>integer</i>
   * <p>
   * Id resource for {@code R.integer.Chat_Edit_Max_Lines}.
   */

  public static final int Chat_Edit_Max_Lines = 0x7f0a0000;

  public static final int abc_config_activityDefaultDur = 0x7f0a0001;

  public static final int abc_config_activityShortDur = 0x7f0a0002;

  public static final int cancel_button_image_alpha = 0x7f0a0003;

  public static final int config_tooltipAnimTime = 0x7f0a0004;

  public static final int cpb_default_max_sweep_angle = 0x7f0a0005;

  public static final int cpb_default_min_sweep_angle = 0x7f0a0006;

  public static final int default_icon_animation_duration = 0x7f0a0007;

  public static final int default_underline_indicator_fade_delay = 0x7f0a0008;

  public static final int default_underline_indicator_fade_length = 0x7f0a0009;

  public static final int google_play_services_version = 0x7f0a000a;

  public static final int status_bar_notification_info_maxnum = 0x7f0a000b;
}
