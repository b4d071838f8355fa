/*
 * Tests of frame handling. KjDetectExceptionReporter turns failed camera frames into a sample of
 * JPEGs zipped at FileUtils.getZipPath() ahead of its upload. PoseDetectorNative detects only
 * between a successful init and release.
 */
package com.pingan.pabrlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pingan.ai.face.entity.PaFaceDetectFrame;
import com.pingan.pabrlib.helper.KjDetectExceptionReporter;
import com.pingan.pabrlib.model.ActionConfig;
import com.pingan.pabrlib.model.FaceParam;
import com.pingan.pabrlib.model.WeFile;
import com.pingan.pabrlib.nativeso.NativeConfig;
import com.pingan.pabrlib.nativeso.PoseDetectorNative;
import com.pingan.pabrlib.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Camera frames: the failed-frame report and the pose detector on libfacedetmnn's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FramesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void failedFramesAreSampledSavedAsJpegAndZippedUpToTheHiddenUpload() throws Exception {
        FaceInitiator.getInstance().init(RuntimeEnvironment.getApplication(), new FaceParam());
        ActionConfig.ActionErrorImgConfigBean imgConfig = new ActionConfig.ActionErrorImgConfigBean();
        // uploadRange 5 limits the saved frames to five.
        imgConfig.uploadRange = 5;
        List<PaFaceDetectFrame> frames = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            PaFaceDetectFrame frame = new PaFaceDetectFrame();
            // 96 bytes, the size of an 8×8 frame in 4:2:0 layout: 64 luma plus 32 chroma bytes.
            frame.frame = new byte[8 * 8 * 3 / 2];
            frame.frameWidth = 8;
            frame.frameHeight = 8;
            frame.frameOri = 90;
            frames.add(frame);
        }
        KjDetectExceptionReporter reporter = new KjDetectExceptionReporter(imgConfig, new WeFile());

        // upload() is hidden code (declared native): the job ends there
        assertThrows(UnsatisfiedLinkError.class, () -> reporter.uploadErrFrame(3003, frames, 1500L, 1));

        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(FileUtils.getZipPath())) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                names.add(entry.getName());
                try (InputStream in = zip.getInputStream(entry)) {
                    // FF D8 is the JPEG start-of-image marker, so each entry is a JPEG.
                    assertEquals(0xff, in.read());
                    assertEquals(0xd8, in.read());
                }
            }
        }
        // Sorted because the order of the zip's entries is not checked.
        Collections.sort(names);
        // Of the 12 frames, five are kept, numbered with the odd numbers 01 to 09, each with the
        // error code 3003 in its name.
        assertEquals(Arrays.asList("video_tracking_error_3003_01.jpg", "video_tracking_error_3003_03.jpg",
                "video_tracking_error_3003_05.jpg", "video_tracking_error_3003_07.jpg",
                "video_tracking_error_3003_09.jpg"), names);
    }

    @Test
    public void poseDetectorNativeDetectsOnItsHandleUntilReleased() throws Exception {
        NativeConfig.ModelFileConfig config = new NativeConfig.ModelFileConfig();
        // Empty files at these paths are enough for init to succeed here.
        config.faceLandmarkModelFilePath = tmp.newFile("face_landmark.mnn").getPath();
        config.colorDetectionModelFilePath = tmp.newFile("face_color_detection.mnn").getPath();
        byte[] frame = new byte[16 * 16 * 3 / 2];
        PoseDetectorNative detector = new PoseDetectorNative();

        // Before init there is nothing to detect on, so detect returns null; after release it is
        // null again.
        assertNull(detector.detect(frame, 16, 16, 0, true));
        assertTrue(detector.init(config, 2));
        assertNotNull(detector.detect(frame, 16, 16, 0, true));
        detector.release();
        assertNull(detector.detect(frame, 16, 16, 0, true));

        config.faceLandmarkModelFilePath = tmp.getRoot() + "/missing.mnn";
        // A model path that does not exist makes init return false.
        assertFalse(detector.init(config, 2));
    }
}
