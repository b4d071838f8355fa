/*
 * Wraps a native pose detector from the facedetmnn library behind a single native handle. init
 * creates the handle from three model path and MD5 pairs plus a thread count. detect and release
 * act only while the handle is nonzero. After release, the handle is zero again: detect returns
 * null and a second release does nothing.
 */
package com.pingan.pabrlib.nativeso;

public class PoseDetectorNative
{
    /**
     * Zero means no native instance exists, either before init, after a failed init or after
     * release.
     */
    private long mNativePtr;
    static
    {
        // Runs when the class is first initialized, so the library is loaded before any native
        // method can be called.
        System.loadLibrary("facedetmnn");
    }


    public boolean init(NativeConfig.ModelFileConfig modelFileConfig, int numThread)
    {
        // Passes the ultra-face, landmark and color-detection pairs in that order. A zero handle
        // from native makes init return false.
        mNativePtr = init(modelFileConfig.ultraFaceModelFilePath, modelFileConfig.ultraFaceModelMD5,
                modelFileConfig.faceLandmarkModelFilePath, modelFileConfig.faceLandmarkModelMD5,
                modelFileConfig.colorDetectionModelFilePath, modelFileConfig.colorDetectionModelMD5, numThread);
        return mNativePtr != 0;
    }

    /**
     * Returns null rather than calling native code when no handle exists.
     */
    public PoseInfo detect(byte[] previewData, int previewWidth, int previewHeight, int ratio,
                           boolean isFront)
    {
        if (mNativePtr != 0)
        {
            return detect(mNativePtr, previewData, previewWidth, previewHeight, ratio, isFront);
        } else
        {
            return null;
        }
    }

    public void release()
    {
        if (mNativePtr != 0)
        {
            release(mNativePtr);
            // Clearing the handle is what keeps detect and release from using a freed instance.
            mNativePtr = 0;
        }
    }

    private native long init(String ultraFaceModelPath, String ultraFaceModelMD5, String landmarkModelPath,
                             String landmarkModelMD5, String colorDetectionModelPath, String colorDetectionModelMD5,
                             int numThread);

    private native PoseInfo detect(long ptr, byte[] data, int previewWidth, int previewHeight, int ratio,
                                   boolean isFront);

    private native boolean release(long ptr);
}
