/*
 * Hosts the face-detection guide page. When the view is created it recovers the launch Intent,
 * from the field or else from the arguments bundle, and checks it. The check needs both the
 * "config" extra and the FaceParam held by FaceInitiator, and reports an init failure to
 * EventManager if either is absent. User cancellation is forwarded to EventManager the same way.
 */
package com.pingan.pabrlib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pingan.pabrlib.FaceInitiator;
import com.pingan.pabrlib.base.BindingFragment;
import com.pingan.pabrlib.binder.CompositeBinder;
import com.pingan.pabrlib.helper.EventManager;
import com.pingan.pabrlib.interf.OnActivityBackInterface;
import com.pingan.pabrlib.interf.OnGuidePageListener;
import com.pingan.pabrlib.model.FaceDetectConfig;
import com.pingan.pabrlib.model.FaceParam;

public class FaceGuideFragment extends BindingFragment implements OnActivityBackInterface, OnGuidePageListener {
    /**
     * Set only by the one-argument constructor; after the system recreates the fragment it stays
     * null until onViewCreated restores it.
     */
    private Intent intent;
    private FaceDetectConfig detectConfig;
    private FaceParam faceParam;
    private AuthAgreementFragment authAgreementFragment;
    private Activity activity;
    private static final String TAG = "com.pingan.pabrlib.fragment.FaceGuideFragment";

    /**
     * The system recreates the fragment with this constructor; the intent then comes from the arguments.
     */
    public FaceGuideFragment() {
    }

    /**
     * The intent is kept in the arguments from construction and read only in onViewCreated.
     */
    public FaceGuideFragment(Intent intent) {
        this.intent = intent;
        Bundle arguments = new Bundle();
        arguments.putParcelable("intent", intent);
        setArguments(arguments);
    }

    @Override
    protected native int getLayoutId();

    @Override
    protected void updatePresenters() {

    }

    @Override
    protected void prepareBinder(View view, CompositeBinder compositeBinder) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Captured before init so the activity reference exists even when init reports a failure.
        activity = getActivity();
        // The field takes precedence over the arguments; both hold the same Intent when the
        // one-argument constructor was used.
        if (intent == null && getArguments() != null) {
            intent = getArguments().getParcelable("intent");
        }
        init(this.intent);
    }

    private void init(Intent intent) {
        // With no Intent nothing can be read, so the failure code is reported and the config and
        // param fields stay unset.
        if (intent == null) {
            initFailed();
            return;
        }
        detectConfig = intent.getParcelableExtra("config");
        faceParam = FaceInitiator.getInstance().getFaceParam();
        // Either missing value is enough to report failure; the fields keep whatever was read,
        // including null.
        if (faceParam == null || detectConfig == null) {
            initFailed();
        }
    }

    private void initFailed() {
        EventManager.getInstance().onInitFailed("90010");
    }

    @Override
    public native void startDetect();

    @Override
    public native void seeAgreement();

    @Override
    public native void onBackPress();

    /**
     * Any cancel from the guide page ends up as a user-cancel event rather than a failure code.
     */
    @Override
    public void cancel() {
        EventManager.getInstance().onUserCancel();//取消检测
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
