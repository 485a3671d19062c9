/*
 * Android R-style class listing integer constants for drawable resources, one static final int per
 * name, read by other code as static fields.
 */
package com.google.firebase;

public final class R$drawable {
    /**
     * Values rise by one from 2131231058 to 2131231069, in declaration order across all twelve
     * constants.
     */
    public static final int notification_action_background = 2131231058;
    public static final int notification_bg = 2131231059;
    public static final int notification_bg_low = 2131231060;
    public static final int notification_bg_low_normal = 2131231061;
    public static final int notification_bg_low_pressed = 2131231062;
    public static final int notification_bg_normal = 2131231063;
    public static final int notification_bg_normal_pressed = 2131231064;
    public static final int notification_icon_background = 2131231065;
    public static final int notification_template_icon_bg = 2131231066;
    public static final int notification_template_icon_low_bg = 2131231067;
    public static final int notification_tile_bg = 2131231068;
    public static final int notify_panel_notification_icon_bg = 2131231069;

    /**
     * Private, so the class only holds constants and cannot be instantiated from outside.
     */
    private R$drawable() {
    }
}
