/*
 * Container for native settings such as the model files.
 */
package com.pingan.pabrlib.nativeso;

public class NativeConfig {

    /**
     * Model files (path and MD5) for libfacedetmnn; a model left null is not used.
     */
    public static class ModelFileConfig {
        /**
         * Each path is paired with the MD5 field that follows it.
         */
        public String ultraFaceModelFilePath;
        public String ultraFaceModelMD5;
        public String faceLandmarkModelFilePath;
        public String faceLandmarkModelMD5;
        public String colorDetectionModelFilePath;
        public String colorDetectionModelMD5;

        @Override
        public String toString() {
            // Shows each model as path and MD5. Unset values print as "null", e.g. ultraFace=null
            // (null).
            return "ModelFileConfig{ultraFace=" + ultraFaceModelFilePath + " (" + ultraFaceModelMD5 + ")"
                    + ", faceLandmark=" + faceLandmarkModelFilePath + " (" + faceLandmarkModelMD5 + ")"
                    + ", colorDetection=" + colorDetectionModelFilePath + " (" + colorDetectionModelMD5 + ")}";
        }
    }
}
