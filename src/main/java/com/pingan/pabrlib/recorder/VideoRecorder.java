/*
 * Records camera preview frames into an MP4 file by pushing them through a VideoEncoder and a
 * MediaMuxer, both used only on one HandlerThread. start, setPreviewFrame, stop and release can be
 * called from other threads; they only change volatile flags and post START, ENCODING, STOP or
 * RELEASE messages. Frames wait in a small queue that drops the oldest when full. mReleased,
 * mRecording and mStopping form the lifecycle: start needs mReleased, stop sets mStopping once,
 * and the record thread sets mReleased again when the encoder has finished.
 */
package com.pingan.pabrlib.recorder;

import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.pingan.pabrlib.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 录像机
 */
public class VideoRecorder<T extends RecordConfig> {

    public static final String TAG = "VideoRecorder";

    /**
     * With 5, a sixth queued frame evicts the oldest before it is added.
     */
    private static final int POOL_CAPACITY = 5;
    protected T config;
    private VideoEncoder mEncoder;
    private MediaMuxer mMuxer;
    private HandlerThread mRecordThread;
    private volatile Queue<VideoRecorder<T>.FrameData> mPreviewBuffers = new LinkedBlockingQueue<>();
    //录像回调
    protected RecorderListener listener;
    private boolean mMuxerStarted;
    private long mStartTimeMillis;
    private int frameCount = 0;
    protected volatile boolean mStopping;
    protected volatile boolean mRecording;
    /**
     * Starts true so the first start() is accepted; here it means idle, not just freed.
     */
    protected volatile boolean mReleased = true;
    private volatile Handler mRecordHandler;
    /**
     * Created only when trackTimeMillis is true, so in other cases fts and pts stay null.
     */
    protected List<Long> fts;
    private List<Long> pts;
    private static final int START = 0;
    private static final int ENCODING = 1;
    private static final int STOP = 2;
    private static final int RELEASE = 3;
    private byte[] mRawData;

    public VideoRecorder(T config, RecorderListener listener) {
        this(config, listener, false);
    }

    /**
     * @param trackTimeMillis 是否监控时间戳
     */
    public VideoRecorder(T config, RecorderListener listener, boolean trackTimeMillis) {
        this.config = config;
        this.listener = listener;
        // Runs inside this constructor, so subclass overrides execute before the subclass
        // constructor body and must not depend on fields it sets.
        init();
        if (trackTimeMillis) {
            pts = new ArrayList<>(60);
            fts = new ArrayList<>(60);
        }
    }

    /**
     * 录像消息线程
     */
    protected void init() {
        mRecordThread = new HandlerThread(getClass().getSimpleName() + "_record");
        mRecordThread.start();
        mRecordHandler = new Handler(mRecordThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case START:
                        startRecord();
                        break;
                    case ENCODING:
                        // Each ENCODING message feeds one queued frame, then drains whatever
                        // output the encoder already has ready.
                        encode();
                        muxering();
                        break;
                    case STOP:
                        // STOP releases and notifies the listener; RELEASE releases without
                        // notifying.
                        release(true);
                        break;
                    case RELEASE:
                        release(false);
                        break;
                }
            }
        };
    }

    public boolean setPreviewFrame(byte[] data, int width, int height) {
        if (mStopping) {
            return false;
        }
        //检查data
        if (!mReleased && data != null) {
            //超出容量时丢弃最旧的帧
            if (this.mPreviewBuffers.size() >= POOL_CAPACITY) {
                this.mPreviewBuffers.poll();
            }
            this.mPreviewBuffers.offer(new FrameData(data));
            //添加入编码队列
            this.mRecordHandler.sendEmptyMessage(ENCODING);
            return true;
        } else {
            return false;
        }
    }

    public void start() {
        if (mReleased) {
            Log.v(TAG, "开始录像: " + config.toString());
            notifyStart();
            mReleased = false;
            mRecording = true;
            mStopping = false;
            // Start time used by isDone() to apply overtimeMillis.
            mStartTimeMillis = System.currentTimeMillis();
            mRecordHandler.sendEmptyMessage(START);
        } else {
            Log.v(TAG, "正在录像，无需重复开始：" + config.toString());
        }
    }

    public void stop() {
        stop(0);
    }

    public void stop(long delayMillis) {
        if (!mStopping) {
            Log.v(TAG, "结束录像: " + config.toString());
            mStopping = true;
            //发射消息
            if (delayMillis <= 0) {
                mRecordHandler.sendEmptyMessage(STOP);
            } else {
                mRecordHandler.sendEmptyMessageDelayed(STOP, delayMillis);
            }
        } else {
            Log.v(TAG, "已经停止录像，无需重复停止：" + config.toString());
        }
    }

    public void release() {
        if (!mStopping) {
            // release(boolean) clears every pending message when it runs, so whichever of STOP or
            // RELEASE is handled first decides whether onRecordStop fires.
            stop(0);
        }
        mRecordHandler.sendEmptyMessage(RELEASE);
    }

    //开始录像
    private void notifyStart() {
        if (listener != null) listener.onRecordStart();
    }

    //结束录像
    protected void notifyStop(boolean byUser) {
        if (listener != null) listener.onRecordStop(byUser);
    }

    private void notifyException(Throwable t) {
        if (listener != null) listener.onException(t);
    }

    private void encode() {
        VideoRecorder<T>.FrameData frameData = this.mPreviewBuffers.poll();
        if (frameData == null) {
            return;
        }

        byte[] frame = frameData.data;
        if (frame == null) {
            return;
        }

        this.mEncoder.setInput(frame);
    }

    /**
     * 将编码数据写入 Muxer
     */
    private void muxering() {
        // Drains the encoder until obtain() returns null or isDone() turns false. The first
        // TYPE_FORMAT container adds track 0 and starts the muxer; output before that is dropped.
        // Later containers are written to track 0 from bufferOffset, and only TYPE_SAMPLE ones
        // increase frameCount.
        AbrOuter.Container container;
        do {
            container = this.mEncoder.obtain();
            if (container == null) {
                break;
            }

            if (container.type != AbrOuter.Container.TYPE_SAMPLE) {
                Log.v(TAG, "容器即将稍等编码数据，当前-->" + container.type);
            }

            if (!this.mMuxerStarted && container.type == AbrOuter.Container.TYPE_FORMAT) {
                this.mMuxer.addTrack(container.encodedFormat);
                Log.v(TAG, "start muxer ");
                this.mMuxer.start();
                this.mMuxerStarted = true;
            } else if (this.mMuxerStarted) {
                container.buffer.position(container.bufferOffset);
                this.mMuxer.writeSampleData(0, container.buffer, container.bufferInfo);
                if (container.type == AbrOuter.Container.TYPE_SAMPLE) {
                    this.frameCount++;
                }
            }
        } while (!this.isDone());

        // Non-null here only when isDone() ended the loop; that last container is returned to the
        // encoder.
        if (container != null) {
            this.mEncoder.release(container);
        }

    }

    private synchronized void startRecord() {
        this.mEncoder = new VideoEncoder(this.config, 3000000);
        // The encoder starts before the muxer exists; if MediaMuxer creation fails, release(false)
        // frees the encoder and skips muxer cleanup because mMuxer is still null.
        this.mEncoder.start();
        try {
            this.mMuxer = new MediaMuxer(this.config.mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            Log.e(TAG, "Muxer创建失败", e);
            this.notifyException(e);
            //没有 Muxer 无法录像，释放编码器，不再接收帧
            release(false);
        }

    }

    //录像线程中释放编码器和 Muxer
    private void release(boolean byUser) {
        // Drops pending ENCODING, STOP and RELEASE messages and queued frames, so no new input
        // reaches the encoder during teardown.
        this.mRecordHandler.removeCallbacksAndMessages(null);
        this.mPreviewBuffers.clear();
        this.mRecording = false;
        VideoEncoder.Step step = VideoEncoder.Step.RELEASE;
        if (this.mEncoder != null) {
            step = this.mEncoder.getStep();
        }

        // While the encoder still reports processing, this retries every 400 ms on the record
        // thread; mReleased stays false meanwhile, so start() is refused.
        if (step.isProcessing()) {
            //编码器仍在处理，稍后再释放
            this.mRecordHandler.postDelayed(() -> release(byUser), 400L);
        } else {
            this.mReleased = true;
            if (this.mEncoder != null) {
                this.mEncoder.release();
            }
            if (this.mMuxer != null) {
                if (this.mMuxerStarted) {
                    // Stop and release failures are only logged, so the rest of teardown and the
                    // listener call still happen.
                    try {
                        if (this.mMuxer != null) this.mMuxer.stop();
                    } catch (IllegalStateException e) {
                        String exMessage = e.getMessage();
                        e.printStackTrace();
                        Log.w(TAG, "Muxer停止失败: " + exMessage);
                    }

                    this.mMuxerStarted = false;
                }
                try {
                    if (this.mMuxer != null) this.mMuxer.release();
                } catch (IllegalStateException e) {
                    String exMessage = e.getMessage();
                    e.printStackTrace();
                    Log.w(TAG, "Muxer关闭失败: " + exMessage);
                }

                this.mMuxer = null;
            }

            this.mEncoder = null;
            if (byUser) {
                this.notifyStop(true);
            }

        }
    }

    protected boolean isDone() {
        // Overtime holds when a running recording has lasted at least overtimeMillis (0 or less
        // disables it): with 10000, a start 10001 ms ago ends draining. Otherwise muxering keeps
        // looping while recording, before an encoder exists, or while it is processing.
        boolean overtime = !this.mReleased && this.config.overtimeMillis > 0L
                && System.currentTimeMillis() - this.mStartTimeMillis >= this.config.overtimeMillis;
        return (this.mRecording || this.mEncoder == null || this.mEncoder.getStep().isProcessing()) && !overtime;
    }

    /**
     * Pairs a queued frame with the wall-clock time it arrived.
     */
    private class FrameData {
        public final byte[] data;
        public final long timeStampsMillis;

        public FrameData(byte[] data) {
            this.data = data;
            this.timeStampsMillis = System.currentTimeMillis();
        }
    }
}
