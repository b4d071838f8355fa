/*
 * Wraps what the encoder hands out in one Container type.
 */
package com.pingan.pabrlib.recorder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Output of the encoder.
 */
public class AbrOuter {

    /**
     * One output: an encoded sample (type 32) or the encoded format (type 64).
     */
    public static class Container {
        public static final int TYPE_SAMPLE = 32;
        public static final int TYPE_FORMAT = 64;
        /**
         * TYPE_FORMAT sets only encodedFormat; TYPE_SAMPLE sets buffer, bufferOffset and
         * bufferInfo.
         */
        public int type;
        public MediaFormat encodedFormat;
        /**
         * Belongs to the encoder until it is given back.
         */
        public ByteBuffer buffer;
        public int bufferOffset;
        public MediaCodec.BufferInfo bufferInfo;
    }
}
