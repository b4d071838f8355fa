/*
 * Wraps one MediaCodec AVC encoder, configured from the record size and bitrate. Call start, then
 * alternate setInput to feed frames and obtain to drain output, and end with release(). step is
 * volatile so another thread can poll it, and it is ENCODING only while a call is inside the
 * codec. The caller holds at most one sample at a time.
 */
package com.pingan.pabrlib.recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder of NV21 preview frames on MediaCodec, used from the recorder's thread.
 */
public class VideoEncoder {
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * The frame rate and key-frame interval are hints for rate control. Timestamps come from the
     * clock, not from this rate.
     */
    private static final int FRAME_RATE = 15;
    private static final int I_FRAME_INTERVAL = 1;
    /**
     * Each dequeue waits up to 10 ms before giving up.
     */
    private static final long TIMEOUT_US = 10000;

    public enum Step {
        START, ENCODING, RELEASE;

        /**
         * True while a frame is being handed in or out.
         */
        public boolean isProcessing() {
            return this == ENCODING;
        }
    }

    private final MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private volatile Step step = Step.RELEASE;
    private int outputIndex = -1;
    private long startNanos;

    public VideoEncoder(RecordConfig config, int bitrate) {
        MediaFormat format = MediaFormat.createVideoFormat(MIME, config.mWidth, config.mHeight);
        // This format expects NV12 (U before V), hence the chroma swap in setInput.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        try {
            codec = MediaCodec.createEncoderByType(MIME);
        } catch (IOException e) {
            throw new IllegalStateException("no " + MIME + " encoder", e);
        }
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    public void start() {
        codec.start();
        // Timestamps count from here, so the first frame's timestamp is near zero.
        startNanos = System.nanoTime();
        step = Step.START;
    }

    public Step getStep() {
        return step;
    }

    /**
     * Queues one NV21 frame (as NV12, the encoder's semi-planar order); dropped when no input buffer is free.
     */
    public void setInput(byte[] nv21) {
        step = Step.ENCODING;
        try {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                // If no input buffer is free within 10 ms, the frame is dropped, and the finally
                // block still resets step.
                return;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            byte[] nv12 = nv21.clone();
            // Chroma begins at length - length/3, which is the end of the Y plane for a 3/2 frame.
            // For example, a 4x2 frame has 12 bytes, so the pairs at 8 and 10 are swapped.
            for (int i = nv12.length - nv12.length / 3; i + 1 < nv12.length; i += 2) {
                nv12[i] = nv21[i + 1];
                nv12[i + 1] = nv21[i];
            }
            input.put(nv12);
            // Timestamps are in microseconds since start, so a frame 66 ms in gets 66000.
            codec.queueInputBuffer(index, 0, nv12.length, (System.nanoTime() - startNanos) / 1000, 0);
        } finally {
            step = Step.START;
        }
    }

    /**
     * The next output, or null when none is ready. The sample handed out before is given back first.
     */
    public AbrOuter.Container obtain() {
        step = Step.ENCODING;
        try {
            // The earlier sample's buffer must go back before the codec can reuse it.
            releaseOutput();
            while (true) {
                int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    AbrOuter.Container container = new AbrOuter.Container();
                    container.type = AbrOuter.Container.TYPE_FORMAT;
                    container.encodedFormat = codec.getOutputFormat();
                    return container;
                }
                if (index < 0) {
                    // Any other status, such as try-again-later, means there is no output yet.
                    return null;
                }
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // carried by the format
                    codec.releaseOutputBuffer(index, false);
                    continue;
                }
                outputIndex = index;
                AbrOuter.Container container = new AbrOuter.Container();
                container.type = AbrOuter.Container.TYPE_SAMPLE;
                container.buffer = codec.getOutputBuffer(index);
                container.bufferOffset = info.offset;
                // This is the encoder's single BufferInfo, overwritten by the next obtain, so copy
                // it if it must outlive that call.
                container.bufferInfo = info;
                return container;
            }
        } finally {
            step = Step.START;
        }
    }

    public void release(AbrOuter.Container container) {
        // Format containers hold no codec buffer, so only samples give one back.
        if (container.type == AbrOuter.Container.TYPE_SAMPLE) {
            releaseOutput();
        }
    }

    public void release() {
        releaseOutput();
        // After stop and release the codec cannot be used again, so a new encoder is needed.
        codec.stop();
        codec.release();
        step = Step.RELEASE;
    }

    private void releaseOutput() {
        if (outputIndex >= 0) {
            codec.releaseOutputBuffer(outputIndex, false);
            outputIndex = -1;
        }
    }
}
