/*
 * Enum whose constant names are the letter codes themselves; verifyCode matches a code to a
 * constant through name().
 */
package com.cyrator.modes;

/**
 * Vehicle energy types by the letter codes the energy picker stores; the names are the picker's.
 */
public enum VehicleEnergyType {
    A("汽油"),
    B("柴油"),
    C("电以电能驱动的汽车"),
    D("混合油"),
    E("天然气"),
    F("液化石油气"),
    L("甲醇"),
    M("乙醇"),
    N("太阳能"),
    O("混合动力"),
    Y("无仅限全挂车等无动力的"),
    Z("其他");

    /**
     * getName() returns this display text, while the built-in name() returns the code letter.
     */
    private final String name;

    VehicleEnergyType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The type for a code, or null for an unknown code.
     */
    public static VehicleEnergyType verifyCode(String code) {
        for (VehicleEnergyType type : values()) {
            // The match is exact and case-sensitive, so "b" gives null and "B" gives B. A null
            // code also gives null, since equals(null) is false.
            if (type.name().equals(code)) {
                return type;
            }
        }
        return null;
    }
}
