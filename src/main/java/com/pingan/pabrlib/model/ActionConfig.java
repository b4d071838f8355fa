/*
 * Serializable holder of the nested config bean, so it can travel in an Intent or Bundle.
 */
package com.pingan.pabrlib.model;

import java.io.Serializable;

public class ActionConfig implements Serializable {

    /**
     * How many failed frames to upload, and how often to retry the upload.
     */
    public static class ActionErrorImgConfigBean implements Serializable {
        public int uploadRange;
        public int uploadRetry;
    }
}
