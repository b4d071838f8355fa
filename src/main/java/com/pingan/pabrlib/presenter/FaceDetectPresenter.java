/*
 * Coordinates a run of per-item face detect presenters over camera frames. init builds one
 * BaseFaceDetectPresenter per detect item in the config, in order, registers with EventBus and
 * selects the first presenter as current. Lifecycle, frame handling and error handling are native
 * methods. Each EventBus handler defers its work by posting a Runnable to a main-looper Handler.
 * init must run before events or frames arrive, because it creates the presenters and the
 * subscription.
 */
package com.pingan.pabrlib.presenter;

import android.os.Handler;
import android.os.Looper;

import com.pingan.pabrlib.event.BackReDetectEvent;
import com.pingan.pabrlib.event.DetectDoneEvent;
import com.pingan.pabrlib.event.ErrorEvent;
import com.pingan.pabrlib.event.PreviewEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.pingan.pabrlib.model.DetectResult;
import com.pingan.pabrlib.model.FaceDetectConfig;
import com.pingan.pabrlib.presenter.base.ActivityLifeCallback;
import com.pingan.pabrlib.presenter.base.LoadingPresenter;

import java.util.ArrayList;
import java.util.List;

public class FaceDetectPresenter extends LoadingPresenter implements FaceDetect, ActivityLifeCallback
{
    private static String TAG = FaceDetectPresenter.class.getSimpleName();

    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private FaceDetectConfig config;

    /**
     * One presenter per config detect item, in the same order as config.detects.
     */
    public List<BaseFaceDetectPresenter> detectPresenters;

    public BaseFaceDetectPresenter currentDetectPresenter;

    public FaceDetectEndPresenter endPresenter;

    private boolean isPad;

    private int width;

    private int height;

    private DetectResult result = null;

    private int frame = 0;

    private boolean preview = false;

    public FaceDetectPresenter(FaceDetectConfig config, boolean isPad)
    {
        detectPresenters = new ArrayList<>();
        endPresenter = new FaceDetectEndPresenter();
        this.config = config;
        this.isPad = isPad;
    }

    @Override
    public void init()
    {
        // The camera preview flags are set before any presenter is built.
        setCameraPreview(true, true, true);
        // Every presenter gets the same detectorConfig, isPad and wefile. Only the last gets true
        // for the final flag: with three items, only index 2 is marked last.
        for (int i = 0; i < config.detects.size(); i++)
        {
            detectPresenters.add(BaseFaceDetectPresenter.newInstance
                    (config.detects.get(i), config.detectorConfig, isPad, config.wefile, i == config
                            .detects.size() - 1));
        }
        // Registering needs the @Subscribe methods below. Events can be delivered from this point
        // on.
        EventBus.getDefault().register(this);
        // An empty detects list makes get(0) throw IndexOutOfBoundsException after registration
        // has already happened.
        currentDetectPresenter = detectPresenters.get(0);
    }

    @Override
    public native void start();

    @Override
    public native void restart();

    @Override
    public native void onResume();

    @Override
    public native void onPause();

    @Override
    public native void onDestroy();

    public native void onBackPressed();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackReDetectEvent event)
    {
        // The event is already delivered on the main thread. Posting defers run to a later pass of
        // the main loop instead of running it inside EventBus dispatch.
        handler.post(
                new Runnable()
                {
                    @Override
                    public native void run();
                }
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ErrorEvent event)
    {
        handler.post(new Runnable()
        {
            @Override
            public native void run();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PreviewEvent event)
    {
        handler.post(new Runnable()
        {
            @Override
            public native void run();
        });
    }

    /**
     * Like the other handlers, it ignores the event object here and leaves its handling to the
     * posted native run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DetectDoneEvent event)
    {
        handler.post(new Runnable()
        {
            @Override
            public native void run();
        });
    }

    public native boolean isPad();

    @Override
    public native void setError(String code, String message);

    @Override
    public native void stop();

    @Override
    public native void canceled();

    public native boolean getCameraPreview();

    private native void setCameraPreview(boolean isBackground, boolean isCollection, boolean isClearCache);

    private native void startDetect(boolean reSet);

    public native void setCameraException();

    @Override
    public native void onPreviewFrame(byte[] data, int previewWidth, int previewHeight, int degrees, int previewFormat);

    public native void setPreviewedSize(int width, int height);

    private native void foreOpened();

    private native void foreClosed();
}
