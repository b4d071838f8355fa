/*
 * Static helpers that post DataReport objects to the server. reportInfo, report and failReport use
 * the business client, while reportLog, reportLivingFail and reportLivingFailedImage use the
 * report client. Successful responses are passed to EventManager.onSeverResultEvent with a format
 * pattern and usually the check item name; network failures are mostly ignored. report also
 * releases a waiting presenter through doneIfWaitFor. reportLivingFail reads a retry count from
 * the signed response into KJRetryCountHolder.
 */
package com.pingan.pabrlib.helper;

import com.pingan.pabrlib.http.OkCallBack;
import com.pingan.pabrlib.http.clients.ClientsFactory;
import com.pingan.pabrlib.listener.LivingFailReportListener;
import com.pingan.pabrlib.model.DataReport;
import com.pingan.pabrlib.model.ModelWrapper;
import com.pingan.pabrlib.model.ServerResult;
import com.pingan.pabrlib.presenter.BaseFaceDetectPresenter;
import com.pingan.pabrlib.util.Log;
import com.pingan.pabrlib.util.RSAUtils;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Package: com.pingan.pabrlib.helper
 * FileName: ReportHelper
 * <p>
 * 功能描述 上报工具
 */

public class ReportHelper {

    private static final String TAG = "ReportHelper";

    /**
     * Nothing is returned, so the request cannot be cancelled by the caller.
     */
    public static void reportInfo(DataReport dataReport) {

        ClientsFactory.getBusinessClients().reportInfo(dataReport, new OkCallBack<ModelWrapper<ServerResult>>() {
            @Override
            public void onSuccess(ModelWrapper<ServerResult> result) {
                Log.d(TAG, dataReport.checkItem + " report data success");
                EventManager.getInstance().onSeverResultEvent("%sReportInfo%s", result, dataReport.getCheckItemName());
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * doneIfWaitFor is reached on a successful response or when nothing is sent, e.g. remainCount
     * 0 sends no request and returns null.
     */
    public static Call report(final BaseFaceDetectPresenter presenter, DataReport dataReport, int remainCount) {
        if (remainCount > 0 && dataReport != null) {
            Call call = ClientsFactory.getBusinessClients().reportInfo(dataReport, new OkCallBack<ModelWrapper<ServerResult>>() {
                @Override
                public void onSuccess(ModelWrapper<ServerResult> result) {
                    Log.d(TAG, dataReport.checkItem + " report data success");
                    EventManager.getInstance().onSeverResultEvent("%sReportInfo%s", result, dataReport.getCheckItemName());
                    if (presenter != null) {
                        presenter.doneIfWaitFor();
                    }
                }

                @Override
                public void onFail(String msg) {

                }
            });
            // The OkHttp Call is returned so the caller can keep or cancel the pending request.
            return call;
        } else {
            Log.d(TAG, "report data invalidate");
            if (presenter != null) {
                presenter.doneIfWaitFor();
            }
        }
        return null;
    }

    public static void failReport(DataReport dataReport) {
        if (dataReport == null) {
            return;
        }
        Log.d(TAG, "cancel report");
        // The same report goes to the log endpoint first, then to the business endpoint.
        ReportHelper.reportLog(dataReport);
        ClientsFactory.getBusinessClients().reportInfo(dataReport, new OkCallBack<ModelWrapper<ServerResult>>() {
            @Override
            public void onSuccess(ModelWrapper<ServerResult> result) {
                Log.d(TAG, dataReport.getCheckItemName() + " report data failed : ");
                EventManager.getInstance().onSeverResultEvent("%sReportInfo%s", result, dataReport.getCheckItemName());
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    public static void reportLog(DataReport dataReport) {
        if (dataReport == null) {
            return;
        }
        ClientsFactory.getReportClients().reportLogInfo(dataReport, new OkCallBack<ModelWrapper<ServerResult>>() {
            @Override
            public void onSuccess(ModelWrapper<ServerResult> result) {
                Log.d(TAG, dataReport.getCheckItemName() + " report log data");
                EventManager.getInstance().onSeverResultEvent("%sReportLogInfo%s", result, dataReport.getCheckItemName());
            }

            @Override
            public void onFail(String msg) {
            }
        });

    }

    /**
     * The listener is called without a null check, so it must be non-null whenever dataReport is.
     */
    public static void reportLivingFail(DataReport dataReport, final LivingFailReportListener listener) {
        if (dataReport == null) {
            return;
        }
        ClientsFactory.getReportClients().reportLogInfo(dataReport, new OkCallBack<ModelWrapper<ServerResult>>() {
            @Override
            public void onSuccess(ModelWrapper<ServerResult> result) {
                Log.d(TAG, dataReport.getCheckItemName() + " report log data： " + result.toString());
                EventManager.getInstance().onSeverResultEvent("%sReportLogInfo%s", result, dataReport.getCheckItemName());
                // Written as "0".equals so a null code counts as failure; the retry count is
                // stored before onSuccess so the listener sees it.
                if ("0".equals(result.code)) {
                    getAvailableCount(result);
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            }

            @Override
            public void onFail(String msg) {
                listener.onFail();
            }
        });

    }

    /**
     * A null model or dataSign, or any exception while decrypting or parsing, leaves the holder's
     * count unchanged.
     */
    public static void getAvailableCount(ModelWrapper<ServerResult> result) {
        try {
            if (result.model == null || result.model.dataSign == null) {
                return;
            }
            // The signed payload is decrypted with the fixed string constant and a false flag,
            // then parsed as JSON.
            String responseData = RSAUtils.decrypt("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArY8E2DIkAbK8MAW92bu9pGDrMU7qWlQ/4jzRKNPPhl33f+wmTS5bUbHuXd9aww6BZPPXBKvmy5cw66vq/c6tQ/zV88PxaFNVqJxYgoGKGuFqHLkHjq9+MjfU+WDR4B1Mm00C0T+DgC6tjlqpcY6o6G+jMMEixTutnfP2Rnm3cSULCxLFUGJlW1ZAQDNJoHQiU0gXHUFexr90DF9i7m+ZLL3TNMCItFL+B0yOqSL1W45+2D39EMM8xwEaSgELJTGhihDBzGiKGng8d9lB7Qgg5VN3pUaBnMOU9DfU+EUrZnr+NTUb663nTIGIuotvogPs93jDeUjCg2zOLgKSxGI6qwIDAQAB",
                    result.model.dataSign, false);
            Log.d(TAG, "getAvailableCount data: " + responseData);
            JSONObject jsonObject = new JSONObject(responseData);
            // A missing availableCount key yields 0, which is then stored.
            int availableCount = jsonObject.optInt("availableCount", 0);
            KJRetryCountHolder.getInstance().setCount(availableCount);
        } catch (Exception e) {
            Log.e(e);
        }
    }

    public static void reportLivingFailedImage(DataReport dataReport) {
        if (dataReport == null) {
            return;
        }
        ClientsFactory.getReportClients().reportLogInfo(dataReport, new OkCallBack<ModelWrapper<ServerResult>>() {
            @Override
            public void onSuccess(ModelWrapper<ServerResult> result) {
                Log.d(TAG, dataReport.getCheckItemName() + " report log data");
                // Unlike the other helpers, this pattern is passed only the result and no check
                // item name.
                EventManager.getInstance().onSeverResultEvent("LivingFailedImageReportLogInfo%s", result);
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

}
