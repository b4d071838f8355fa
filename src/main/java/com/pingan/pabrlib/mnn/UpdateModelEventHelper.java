/*
 * Builds event text from a DetectModelBean's fields; null fields print as "null".
 */
package com.pingan.pabrlib.mnn;

import com.pingan.pabrlib.model.DetectModelBean;

/**
 * Event message and id part for a model file event.
 */
public class UpdateModelEventHelper {

    public static String getEventMsg(DetectModelBean bean) {
        return bean.modelName + " path=" + bean.path + " sign=" + bean.sign;
    }

    /**
     * The model's name without ".mnn", e.g. "face_landmark".
     */
    public static String getEventIdArg(DetectModelBean bean) {
        // replace drops every ".mnn" in the name, not only a trailing one. A null modelName
        // throws.
        return bean.modelName.replace(".mnn", "");
    }
}
