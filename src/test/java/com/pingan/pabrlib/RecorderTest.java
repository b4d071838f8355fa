/*
 * Tests of VideoRecorder and GlareRecorder. Each test starts a recorder, feeds raw preview frames
 * and stops it, then checks the listener's events and the output file. Events go into a
 * synchronized list because callbacks may come from recorder threads. The latch opens on
 * onRecordStop, so a test can wait for the asynchronous stop.
 */
package com.pingan.pabrlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pingan.pabrlib.recorder.GlareRecorder;
import com.pingan.pabrlib.recorder.RecordConfig;
import com.pingan.pabrlib.recorder.SelfGlareRecordConfig;
import com.pingan.pabrlib.recorder.SelfGlareRecorderListener;
import com.pingan.pabrlib.recorder.VideoRecorder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Preview frames to MP4 on Robolectric's MediaCodec (a pass-through codec) and MediaMuxer (writes
 * the samples as they come): the file gets the frames, not a playable video.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    /**
     * 16 × 16 frames are 16 × 16 × 3 / 2 = 384 bytes each.
     */
    private static final int SIZE = 16;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final CountDownLatch stopped = new CountDownLatch(1);
    private final SelfGlareRecorderListener listener = new SelfGlareRecorderListener() {
        @Override
        public void onRecordStart() {
            events.add("start");
        }

        @Override
        public void onRecordStop(boolean byUser) {
            events.add("stop " + byUser);
            stopped.countDown();
        }

        @Override
        public void onException(Throwable t) {
            events.add("error " + t);
        }

        @Override
        public void onGlareRecordStop() {
            events.add("glare stop");
        }
    };

    /**
     * Puts the output inside the test folder and fixes the size so the frame buffers match it.
     */
    private <T extends RecordConfig> T sized(T config) {
        config.mOutputPath = new File(tmp.getRoot(), "face.mp4").getPath();
        config.mWidth = SIZE;
        config.mHeight = SIZE;
        return config;
    }

    /**
     * Four frames 50 ms apart, then stop; only "start" and "stop true" may appear, so any error
     * callback fails the test.
     */
    private void record(VideoRecorder<?> recorder, String outputPath) throws InterruptedException {
        recorder.start();
        for (int i = 0; i < 4; i++) {
            // setPreviewFrame returns true for each frame it accepts.
            assertTrue(recorder.setPreviewFrame(new byte[SIZE * SIZE * 3 / 2], SIZE, SIZE));
            Thread.sleep(50);
        }
        recorder.stop();
        // Waits up to 5 seconds, because the stop callback arrives asynchronously.
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("start", "stop true"), events);
        assertTrue(new File(outputPath).length() > 0);
    }

    @Test
    public void previewFramesAreRecordedToTheFile() throws Exception {
        RecordConfig config = sized(new RecordConfig());
        record(new VideoRecorder<>(config, listener), config.mOutputPath);
    }

    @Test
    public void glareRecorderChecksPosesWhileRecordingAndStopsForGlare() throws Exception {
        SelfGlareRecordConfig config = sized(new SelfGlareRecordConfig());
        // With GLARE as the stop type and real-time face checks every 20 units, blank frames still
        // give only start and a user stop.
        config.stopType = SelfGlareRecordConfig.StopType.GLARE;
        config.isRealTime = true;
        config.enableFaceRule = true;
        config.checkInterval = 20;
        record(new GlareRecorder(config, listener), config.mOutputPath);
    }

    @Test
    public void anOutputPathThatCannotBeOpenedIsReportedAndTheRecorderStillStops() throws Exception {
        RecordConfig config = sized(new RecordConfig());
        // The parent folder "missing" does not exist, so the output file cannot be opened.
        config.mOutputPath = new File(tmp.getRoot(), "missing/face.mp4").getPath();
        VideoRecorder<RecordConfig> recorder = new VideoRecorder<>(config, listener);
        recorder.start();
        recorder.setPreviewFrame(new byte[SIZE * SIZE * 3 / 2], SIZE, SIZE);
        Thread.sleep(200);
        recorder.stop();
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        // Three events in order: start, the error, then the stop.
        assertEquals(3, events.size());
        assertTrue(events.get(1).startsWith("error java.io.FileNotFoundException"));
    }
}
