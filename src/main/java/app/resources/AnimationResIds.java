package app.resources;

/**
 * Animation resource ids; each value must equal the matching R.anim id, and as compile-time
 * constants they are copied into callers, which keep the old number until recompiled. The layout
 * is 0x7f package, 0x01 type byte, then a 16-bit entry index, so 0x7f01000c is entry 12.
 */
public class AnimationResIds {



  /**
   * <i>animation</i>
   * <p>
   * Id resource for {@code R.anim.anim_call_btn_enter}.
   */

  public static final int anim_call_btn_enter = 0x7f01000c;

  /**
   * <i>animation</i>
   * <p>
   * Id resource for {@code R.anim.anim_call_btn_rotate}.
   */

  public static final int anim_call_btn_rotate = 0x7f01000d;

  /**
   * <i>animation</i>
   * <p>
   * Id resource for {@code R.anim.anim_calling}.
   */

  public static final int anim_calling = 0x7f01000e;

  /**
   * <i>animation</i>
   * <p>
   * Id resource for {@code R.anim.anim_pop_voice_talk}.
   */

  public static final int anim_pop_voice_talk = 0x7f010013;

  /**
   * <i>animation</i>
   * <p>
   * Id resource for {@code R.anim.anim_up_in}.
   */

  public static final int anim_up_in = 0x7f010015;

  /**
   * <i>animation</i>
   * <p>
   * Id resource for {@code R.anim.anim_up_out}.
   */

  public static final int anim_up_out = 0x7f010016;

  /**
   * <i>animation</i>
   * <p>
   * Id resource for {@code R.anim.anim_voice_from}.
   */

  public static final int anim_voice_from = 0x7f010017;

  /**
   * <i>animation</i>
   * <p>
   * Id resource for {@code R.anim.anim_voice_to}.
   */

  public static final int anim_voice_to = 0x7f010018;

  /**
   * <i>animation</i>
   * <p>
   * Id resource for {@code R.anim.base_slide_remain}.
   */

  public static final int base_slide_remain = 0x7f010019;

  /**
   * <i>animation</i>
   * <p>
   * Id resource for {@code R.anim.base_slide_right_out}.
   */

  public static final int base_slide_right_out = 0x7f01001a;

  /**
   * <i>animation</i>
   * <p>
   * Id resource for {@code R.anim.fadein}.
   */

  public static final int fadein = 0x7f010028;

  /**
   * <i>animation</i>
   * <p>
   * Id resource for {@code R.anim.push_down_in}.
   */

  public static final int push_down_in = 0x7f01002c;

  /**
   * <i>animation</i>
   * <p>
   * Id resource for {@code R.anim.push_down_out}.
   */

  public static final int push_down_out = 0x7f01002d;

  /**
   * <i>animation</i>
   * <p>
   * Id resource for {@code R.anim.push_right_in}.
   */

  public static final int push_right_in = 0x7f01002f;

  /**
   * <i>animation</i>
   * <p>
   * Id resource for {@code R.anim.scale_fade_out}.
   */

  public static final int scale_fade_out = 0x7f010031;

  /**
   * <i>animation</i>
   * <p>
   * Id resource for {@code R.anim.scale_in}.
   */

  public static final int scale_in = 0x7f010032;

  /**
   * <i>animation</i>
   * <p>
   * Id resource for {@code R.anim.scale_out}.
   */

  public static final int scale_out = 0x7f010033;

  /**
   * <i>animation</i>
   * <p>
   * Id resource for {@code R.anim.shake}.
   */

  public static final int shake = 0x7f010034;

  /**
   * <i>animation</i>
   * <p>
   * Id resource for {@code R.anim.slide_left_in}.
   */

  public static final int slide_left_in = 0x7f010035;

  /**
   * The fields below carry no Javadoc and fill the gaps in the list above. Together the entries
   * run 0x00 to 0x35 in alphabetical order of name, e.g. abc_tooltip_exit 0x0b sits just before
   * anim_call_btn_enter 0x0c.
   */
  public static final int abc_fade_in = 0x7f010000;

  public static final int abc_fade_out = 0x7f010001;

  public static final int abc_grow_fade_in_from_bottom = 0x7f010002;

  public static final int abc_popup_enter = 0x7f010003;

  public static final int abc_popup_exit = 0x7f010004;

  public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;

  public static final int abc_slide_in_bottom = 0x7f010006;

  public static final int abc_slide_in_top = 0x7f010007;

  public static final int abc_slide_out_bottom = 0x7f010008;

  public static final int abc_slide_out_top = 0x7f010009;

  public static final int abc_tooltip_enter = 0x7f01000a;

  public static final int abc_tooltip_exit = 0x7f01000b;

  public static final int anim_calling_blue = 0x7f01000f;

  public static final int anim_calling_white = 0x7f010010;

  public static final int anim_close_enter = 0x7f010011;

  public static final int anim_close_exit = 0x7f010012;

  public static final int anim_talking_flash = 0x7f010014;

  /**
   * The btn_checkbox and btn_radio entries are consecutive, 0x1b to 0x26, between
   * base_slide_right_out 0x1a and cycle 0x27.
   */
  public static final int btn_checkbox_to_checked_box_inner_merged_animation=0x7f01001b;

  public static final int btn_checkbox_to_checked_box_outer_merged_animation=0x7f01001c;

  public static final int btn_checkbox_to_checked_icon_null_animation=0x7f01001d;

  public static final int btn_checkbox_to_unchecked_box_inner_merged_animation=0x7f01001e;

  public static final int btn_checkbox_to_unchecked_check_path_merged_animation=0x7f01001f;

  public static final int btn_checkbox_to_unchecked_icon_null_animation=0x7f010020;

  public static final int btn_radio_to_off_mtrl_dot_group_animation=0x7f010021;

  public static final int btn_radio_to_off_mtrl_ring_outer_animation=0x7f010022;

  public static final int btn_radio_to_off_mtrl_ring_outer_path_animation=0x7f010023;

  public static final int btn_radio_to_on_mtrl_dot_group_animation=0x7f010024;

  public static final int btn_radio_to_on_mtrl_ring_outer_animation=0x7f010025;

  public static final int btn_radio_to_on_mtrl_ring_outer_path_animation=0x7f010026;

  public static final int cycle = 0x7f010027;

  public static final int fadeout = 0x7f010029;

  public static final int fragment_fast_out_extra_slow_in = 0x7f01002a;

  public static final int null_anim = 0x7f01002b;

  public static final int push_left_out = 0x7f01002e;

  public static final int push_up_in = 0x7f010030;

  /**
   * No number is given for this animation, so it takes the generated R.anim value of its name.
   */
  public static final int rotating = R.anim.rotating;
}
