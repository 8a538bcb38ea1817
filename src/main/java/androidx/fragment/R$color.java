/*
 * Holds integer identifiers for color resources as constants that other code references by field
 * name.
 */
package androidx.fragment;

public final class R$color {
  public static final int notification_action_color_filter = 0x7f0500b3;
  public static final int notification_icon_bg_color = 0x7f0500b4;
  public static final int ripple_material_light = 0x7f0500bf;
  public static final int secondary_text_default_material_light = 0x7f0500c1;

  /**
   * A private constructor stops instances; only the static constants are used.
   */
  private R$color() {}
}
