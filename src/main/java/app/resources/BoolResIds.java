/*
 * Lists ids of boolean resources as public static final int literals. The compiler inlines these
 * into each caller, so callers must be recompiled if a number here changes.
 */
package app.resources;

public final class BoolResIds {



  /**
   * <i>bool</i>
   * <p>
   * Id resource for {@code R.bool.isTablet}.
   */

  public static final int isTablet = 0x7f050007;

  public static final int abc_action_bar_embed_tabs = 0x7f050000;

  public static final int abc_allow_stacked_button_bar = 0x7f050001;

  public static final int abc_config_actionMenuItemAllCaps = 0x7f050002;

  public static final int default_underline_indicator_fades = 0x7f050003;

  public static final int enable_system_alarm_service_default = 0x7f050004;

  public static final int enable_system_foreground_service_default = 0x7f050005;

  public static final int enable_system_job_service_default = 0x7f050006;

  public static final int workmanager_test_configuration = 0x7f050008;
}
