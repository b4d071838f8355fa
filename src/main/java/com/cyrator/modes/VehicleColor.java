/*
 * Enum that maps each numeric plate-colour code to a display name; getDesc finds a name by
 * scanning values() in order.
 */
package com.cyrator.modes;

/**
 * Licence-plate colours by the numeric codes the colour picker stores.
 */
public enum VehicleColor {
    BLUE(1, "蓝色"),
    YELLOW(2, "黄色"),
    BLACK(3, "黑色"),
    WHITE(4, "白色"),
    GREEN(5, "绿色"),
    OTHER(6, "其他"),
    FARM_YELLOW(91, "农黄色"),
    FARM_GREEN(92, "农绿色"),
    YELLOW_GREEN(93, "黄绿色"),
    GRADIENT_GREEN(94, "渐变绿");

    /**
     * Codes are not contiguous (1–6, then 91–94), so a code cannot be used as an index into
     * values().
     */
    private final int code;
    private final String desc;

    VehicleColor(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * The colour's name for a code, or "" for an unknown code.
     */
    public static String getDesc(int code) {
        for (VehicleColor color : values()) {
            if (color.code == code) {
                return color.desc;
            }
        }
        // Every path returns a String, so callers can show the result without a null check.
        return "";
    }
}
