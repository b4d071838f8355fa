// Stand-in for AMap's ServiceSettings (not served): the privacy consent calls; the stand-in sends nothing to AMap, so there is nothing to gate.
package com.amap.api.services.core;

import android.content.Context;

public class ServiceSettings {

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
