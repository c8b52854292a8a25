/*
 * Runs one payment from an order string and returns a result string, choosing between an installed
 * wallet client and a web flow. payGuarded is the entry point. It rejects repeats, tidies the
 * order string and calls payInner. payInner tries a direct call, a bind or a URI scheme into the
 * client, and falls back to payByTradeData, which posts the order to the network and may open
 * payWap or payOpenWeb. The launched activities report back through shared static fields and
 * monitors (the InnerPayer class monitor, the PayResult fields, a per-order lock map, a latch), so
 * each wait here blocks the calling thread until the matching screen signals.
 */
package payment.task;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.alipay.sdk.app.AlipayResultActivity;
import com.alipay.sdk.app.H5PayActivity;
import com.alipay.sdk.app.PayResultActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import lib.common.base.log.PayLog;
import lib.pay.sdk.codec.Base64Codec;
import lib.pay.sdk.config.ConfigLoader;
import lib.pay.sdk.config.PayConfig;
import lib.pay.sdk.context.PayRequest;
import lib.pay.sdk.context.SdkContext;
import lib.pay.sdk.flags.PayFlags;
import lib.pay.sdk.net.PayResponse;
import lib.pay.sdk.net.client.PayNetwork;
import lib.pay.sdk.action.ActionType;
import lib.pay.sdk.action.PayAction;
import lib.pay.sdk.storage.TidStore;
import lib.pay.sdk.task.tracking.TrackingLogger;
import lib.pay.sdk.util.InnerPayer;
import lib.pay.sdk.util.PayCallbackWaiter;
import lib.pay.sdk.util.PayUtils;
import lib.pay.sdk.util.ResultUtil;
import lib.pay.sdk.widget.DialogHolder;
import lib.pay.sdk.widget.DismissDialogTask;
import lib.pay.sdk.widget.ShowDialogTask;

/**
 * Each blocking method waits on a monitor or latch, so these methods are meant to be called off
 * the UI thread; the dialog is shown and dismissed by posting to the holder's activity.
 */
public class PayTask {
    /**
     * Static, so the three-second repeat guard in payGuarded is shared by every PayTask in the
     * process; the starting value of -1 lets the first call pass once the uptime clock reads 2999
     * ms or more.
     */
    public static long lastPayTime = -1L;
    public Activity activity;
    /**
     * Set to null by dismissDialog, after which the show-dialog steps in payGuarded and
     * payByTradeData do nothing for this instance, so the dialog appears at most once per PayTask.
     */
    public DialogHolder dialogHolder;

    /**
     * Stores the activity's application context in the shared SdkContext singleton, which later
     * steps read (for example saveTidAndClientKey and the secure-settings lookup), so a PayTask
     * must be built before paying.
     */
    public PayTask(final Activity context) {
        new HashMap<>();
        this.activity = context;
        final SdkContext instance = SdkContext.getInstance();
        final Activity activity = this.activity;
        Objects.requireNonNull(instance);
        ConfigLoader.prepare();
        instance.appContext = activity.getApplicationContext();
        this.dialogHolder = new DialogHolder(context, "去支付宝付款");
    }

    /**
     * Returns mRet unchanged unless a client is found that is not logged in, is valid, and has
     * exactly the package name compared below. Only then does it open PayResultActivity and block
     * until that screen's lock is notified.
     */
    public static String handleHkLogin(final PayRequest payRequest, final String orderSuffix, final List<PayConfig.PayChannel> list, final String mRet, final Activity mActivity) {
        final PayUtils.ClientInfo client = PayUtils.findClient(payRequest, mActivity, list);
        if (client == null || client.isLoggedIn(payRequest) || client.isInvalid() || !TextUtils.equals(client.packageInfo.packageName, "hk.alipay.wallet")) {
            return mRet;
        }
        PayLog.info("mspl", "PayTask not_login");
        // The lock key is the decimal text of the order string's hash, e.g. "ab".hashCode() is
        // 97*31+98 = 3105, giving "3105"; the same key goes into the intent so the result screen
        // can find the lock.
        final String endKey = String.valueOf(orderSuffix.hashCode());
        final Object endLock = new Object();
        // The lock is registered in the map before the activity starts, so the result screen can
        // look it up as soon as it runs.
        final HashMap locks = PayResultActivity.b;
        locks.put(endKey, endLock);
        final Intent intent = new Intent(mActivity, PayResultActivity.class);
        intent.putExtra("orderSuffix", orderSuffix);
        intent.putExtra("externalPkgName", mActivity.getPackageName());
        intent.putExtra("phonecashier.pay.hash", endKey);
        PayRequest.PayRequestRegistry.attach(payRequest, intent);
        mActivity.startActivity(intent);
        // The lock is fetched again from the shared map under its key; an interrupt ends the wait
        // with the generic error result instead of the pending result.
        synchronized (locks.get(endKey)) {
            try {
                PayLog.info("mspl", "PayTask wait");
                locks.get(endKey).wait();
            }
            catch (InterruptedException ex) {
                PayLog.info("mspl", "PayTask interrupted");
                return PayResult.errorResult();
            }
        }
        // After the notify, the result is read from a static field, so it reflects whatever was
        // last stored there.
        final String p2 = PayLog.pendingResult;
        PayLog.info("mspl", "PayTask ret: " + p2);
        return p2;
    }

    /**
     * Opens H5PayActivity on params[0] and blocks on the InnerPayer class monitor until something
     * notifies it, then returns the shared PayResult.resultString or the error result when that is
     * empty.
     */
    public final String payWap(final PayRequest payRequest, final PayAction payAction) {
        final String[] params = payAction.params;
        final Intent intent = new Intent(this.activity, H5PayActivity.class);
        final Bundle extras = new Bundle();
        extras.putString("url", params[0]);
        // A cookie is passed only when there are exactly two params; any other count sends just
        // the URL.
        if (params.length == 2) {
            extras.putString("cookie", params[1]);
        }
        intent.putExtras(extras);
        PayRequest.PayRequestRegistry.attach(payRequest, intent);
        this.activity.startActivity(intent);
        // The wait is on the class object, so any notify on InnerPayer.class from any flow wakes
        // this thread.
        synchronized (InnerPayer.class) {
            try {
                InnerPayer.class.wait();
            }
            catch (InterruptedException ex) {
                PayLog.error(ex);
                return PayResult.errorResult();
            }
        }
        final String resultString = PayResult.resultString;
        if (TextUtils.isEmpty(resultString)) {
            return PayResult.errorResult();
        }
        return resultString;
    }

    /**
     * params[0] is the URL, params[1] the title and params[2] Base64 JSON whose "method" defaults
     * to POST. A decode or parse failure returns the error result before anything is launched.
     */
    public final String payOpenWeb(final PayRequest request, final PayAction action, final String act) {
        final Class<InnerPayer> clazz = InnerPayer.class;
        final String[] params = action.params;
        final Intent intent = new Intent(this.activity, H5PayActivity.class);
        try {
            final JSONObject json = PayUtils.parseJson(new String(Base64Codec.decode(params[2])));
            intent.putExtra("url", params[0]);
            intent.putExtra("title", params[1]);
            intent.putExtra("version", "v2");
            intent.putExtra("method", json.optString("method", "POST"));
        }
        catch (Throwable t) {
            PayLog.error(t);
            TrackingLogger.recordExceptionDetail(request, "biz", "H5PayDataAnalysisError", t, Arrays.toString(params));
            return PayResult.errorResult();
        }
        // The shared result fields are cleared before launching so that a value left by an earlier
        // flow is not read as this one's result.
        PayResult.finished = false;
        PayResult.resultString = null;
        PayRequest.PayRequestRegistry.attach(request, intent);
        this.activity.startActivity(intent);
        String resultString;
        boolean finished;
        // Both fields are read and reset while still holding the monitor, so the next flow starts
        // from a cleared state.
        synchronized (clazz) {
            try {
                InnerPayer.class.wait();
                finished = PayResult.finished;
                resultString = PayResult.resultString;
                PayResult.finished = false;
                PayResult.resultString = null;
            }
            catch (InterruptedException ex) {
                PayLog.error(ex);
                return PayResult.errorResult();
            }
        }
        String s = "";
        if (finished) {
            try {
                // When the page finished, its result is Base64 JSON of actions; the first
                // SetResult action gives the code (params[1]), the second field (params[0]) and
                // the decoded third field (params[2]).
                final List<PayAction> parse = PayAction.parse(PayUtils.parseJson(new String(Base64Codec.decode(resultString))));
                int i = 0;
                while (i < parse.size()) {
                    final PayAction payAction = parse.get(i);
                    if (payAction.type == ActionType.SetResult) {
                        final String[] params2 = payAction.params;
                        s = PayResult.create(Integer.valueOf(params2[1]), params2[0], PayUtils.decode(request, params2[2]));
                        break;
                    }
                    ++i;
                }
            }
            catch (Throwable t2) {
                PayLog.error(t2);
                TrackingLogger.recordExceptionDetail(request, "biz", "H5PayDataAnalysisError", t2, resultString);
            }
        }
        // Falls back to the end code from the trade response as the status; a null or non-numeric
        // act makes Integer.valueOf throw, giving a result with the fixed code 8000.
        if (TextUtils.isEmpty(s)) {
            try {
                s = PayResult.create(Integer.valueOf(act), "", "");
            }
            catch (Throwable t3) {
                TrackingLogger.recordExceptionDetail(request, "biz", "H5PayDataAnalysisError", t3, "endCode: " + act);
                s = PayResult.create(8000, "", "");
            }
        }
        return s;
    }

    /**
     * Posts the order string through PayNetwork and follows the returned form actions. An
     * IOException yields the network-error status. Any other failure, or a response with no WapPay
     * or OpenWeb action, yields the failed status.
     */
    public final String payByTradeData(final PayRequest tracker, final String s) {
        final DialogHolder holder = this.dialogHolder;
        if (holder != null) {
            final Activity holderActivity = holder.activity;
            if (holderActivity != null) {
                holderActivity.runOnUiThread(new ShowDialogTask(holder));
            }
        }
        PayStatus fromCode = null;
        try {
            final PayResponse response = new PayNetwork().post(tracker, this.activity.getApplicationContext(), s);
            JSONObject jsonObject = null;
            if (!TextUtils.isEmpty(response.body)) {
                try {
                    jsonObject = new JSONObject(response.body);
                }
                catch (Exception ex) {
                    PayLog.error(ex);
                }
            }
            // a missing body ends up in the analysis error branch below
            final String optString = jsonObject.optString("end_code", null);
            // Actions come from form.onload; a missing "form" or "onload" object throws here and
            // ends in the generic failure branch.
            final List<PayAction> parse = PayAction.parse(jsonObject.optJSONObject("form").optJSONObject("onload"));
            // All Update actions are applied first, before the page actions are considered in the
            // second loop.
            for (int i = 0; i < parse.size(); ++i) {
                if (parse.get(i).type == ActionType.Update) {
                    PayAction.applyUpdate(parse.get(i));
                }
            }
            this.saveTidAndClientKey(tracker, jsonObject);
            this.dismissDialog();
            TrackingLogger.flush(this.activity, tracker, s, tracker.traceId);
            // Only the first WapPay or OpenWeb action in list order is run, and its result is
            // returned directly; the finally block still dismisses the dialog and flushes
            // tracking.
            for (int j = 0; j < parse.size(); ++j) {
                final PayAction payAction = parse.get(j);
                if (payAction.type == ActionType.WapPay) {
                    return this.payWap(tracker, payAction);
                }
                if (payAction.type == ActionType.OpenWeb) {
                    return this.payOpenWeb(tracker, payAction, optString);
                }
            }
        }
        catch (IOException ex2) {
            // The network error status is looked up by its own code so the message paired with it
            // comes from PayStatus.
            fromCode = PayStatus.fromCode(PayStatus.NETWORK_ERROR.getCode());
            TrackingLogger.recordNetException(tracker, "net", ex2);
        }
        catch (Throwable t) {
            PayLog.error(t);
            TrackingLogger.recordException(tracker, "biz", "H5PayDataAnalysisError", t);
        }
        finally {
            this.dismissDialog();
            TrackingLogger.flush(this.activity, tracker, s, tracker.traceId);
        }
        // fromCode stays null for both a non-I/O exception and a response with no page action, so
        // both report the failed status.
        if (fromCode == null) {
            fromCode = PayStatus.fromCode(PayStatus.FAILED.getCode());
        }
        return PayResult.create(fromCode.getCode(), fromCode.getMessage(), "");
    }

    /**
     * Entry point. flag controls only whether the progress dialog is shown. The method is
     * synchronized per instance, while the repeat guard uses the static time and so also spans
     * instances.
     */
    public final synchronized String payGuarded(final PayRequest payReq, String s, final boolean flag) {
        // a second payment within three seconds is rejected
        boolean repeated;
        // Example: a pass at uptime 10000 ms stores 10000; a call at 12000 (2000 ms later) is
        // rejected without updating the stored time; a call at 13000 passes and stores 13000.
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        if (elapsedRealtime - PayTask.lastPayTime >= 3000L) {
            PayTask.lastPayTime = elapsedRealtime;
            repeated = false;
        }
        else {
            repeated = true;
        }
        if (repeated) {
            TrackingLogger.recordError(payReq, "biz", "RepPay", "");
            final PayStatus fromCode = PayStatus.fromCode(PayStatus.DOUBLE_REQUEST.getCode());
            return PayResult.create(fromCode.getCode(), fromCode.getMessage(), "");
        }
        if (flag) {
            final DialogHolder holder = this.dialogHolder;
            if (holder != null) {
                final Activity holderActivity = holder.activity;
                if (holderActivity != null) {
                    holderActivity.runOnUiThread(new ShowDialogTask(holder));
                }
            }
        }
        // The marker is 13 characters long, so the substring starts just after it. E.g. a trailing
        // payment_inst="ALIPAYHK" becomes "ALIPAYHK" (no later separator, index -1), loses its
        // quotes, is lower-cased to alipayhk and loses "alipay", leaving "hk".
        if (s.contains("payment_inst=")) {
            final String substring = s.substring(s.indexOf("payment_inst=") + 13);
            final int index = substring.indexOf(38);
            PayState.setPaymentInst(((index > 0) ? substring.substring(0, index) : substring).replaceAll("\"", "")
                    .toLowerCase(Locale.getDefault()).replaceAll("alipay", ""));
        }
        else {
            PayState.setPaymentInst("");
        }
        // PayFlags.stripGatewayPrefix is only set, not cleared, in this method, so once this
        // service appears the prefix stripping applies to later payments in the same process as
        // well.
        if (s.contains("service=alipay.acquire.mr.ord.createandpay")) {
            PayFlags.stripGatewayPrefix = true;
        }
        // The offsets 53 and 52 are the lengths of the two prefix literals, so only the query part
        // after the prefix is kept.
        if (PayFlags.stripGatewayPrefix) {
            if (s.startsWith("https://wappaygw.alipay.com/home/exterfaceAssign.htm?")) {
                s = s.substring(s.indexOf("https://wappaygw.alipay.com/home/exterfaceAssign.htm?") + 53);
            }
            else if (s.startsWith("https://mclient.alipay.com/home/exterfaceAssign.htm?")) {
                s = s.substring(s.indexOf("https://mclient.alipay.com/home/exterfaceAssign.htm?") + 52);
            }
        }
        String payInner = "";
        try {
            PayLog.info("mspl", "pay prepared: " + s);
            payInner = this.payInner(s, payReq);
            PayLog.info("mspl", "pay raw result: " + payInner);
            ResultUtil.handleResult(payReq, this.activity.getApplicationContext(), payInner);
        }
        catch (Throwable t) {
            // Any throwable from payInner or result handling is turned into the error result, so
            // the caller always receives a string.
            payInner = PayResult.errorResult();
            PayLog.error(t);
        }
        finally {
            // Runs even after a failure: it records the return time and the resultStatus|memo
            // pair, initialises PayConfig if needed, dismisses the dialog and flushes the logs
            // asynchronously.
            TrackingLogger.recordInfo(payReq, "biz", "PgReturn", "" + SystemClock.elapsedRealtime());
            TrackingLogger.recordInfo(payReq, "biz", "PgReturnV", ResultUtil.getValue(payInner, "resultStatus") + "|" + ResultUtil.getValue(payInner, "memo"));
            if (!PayConfig.getInstance().initialized) {
                PayConfig.getInstance().init(payReq, this.activity.getApplicationContext());
            }
            this.dismissDialog();
            TrackingLogger.flushAsync(this.activity.getApplicationContext(), payReq, s, payReq.traceId);
        }
        PayLog.info("mspl", "pay returning: " + payInner);
        return payInner;
    }

    /**
     * Merges the biz context into the order string, then sends expressGateway orders straight to
     * the network flow. Otherwise, when a client is present, it tries a direct call, a bind or a
     * scheme, in that order. A "failed" or "scheme_failed" outcome, or no client at all, ends in
     * payByTradeData.
     */
    public final String payInner(String external, final PayRequest payRequest) {
        String finalExternal = external;
        Objects.requireNonNull(payRequest);
        // merge the biz context into the order string; on failure the order string is kept as it is
        if (!TextUtils.isEmpty(external) && !external.startsWith("new_external_info==")) {
            // With no quote-followed-by-separator sequence the values are treated as unquoted:
            // e.g. in a=1&bizcontext={..}&b=2 the bizcontext segment is replaced in place by
            // mergeSegment's output. When it is absent, a new segment is appended after a
            // separator.
            if (!external.contains("\"&")) {
                try {
                    final String segment = payRequest.findSegment(external, "&", "bizcontext=");
                    if (TextUtils.isEmpty(segment)) {
                        finalExternal = external + "&" + payRequest.buildSegment("bizcontext=", "");
                    }
                    else {
                        final int index = external.indexOf(segment);
                        final String head = external.substring(0, index);
                        final String tail = external.substring(index + segment.length());
                        finalExternal = head + payRequest.mergeSegment(segment, "bizcontext=", "") + tail;
                    }
                }
                catch (Throwable ignored) {
                }
            }
            else {
                // Quoted form: the segment is searched with the quoted key, and a closing quote is
                // added to it when missing, so indexOf and the replacement cover the whole quoted
                // value.
                try {
                    String segment = payRequest.findSegment(external, "\"&", "bizcontext=\"");
                    if (TextUtils.isEmpty(segment)) {
                        finalExternal = external + "&" + payRequest.buildSegment("bizcontext=\"", "\"");
                    }
                    else {
                        if (!segment.endsWith("\"")) {
                            segment = segment + "\"";
                        }
                        final int index = external.indexOf(segment);
                        final String head = external.substring(0, index);
                        final String tail = external.substring(index + segment.length());
                        finalExternal = head + payRequest.mergeSegment(segment, "bizcontext=\"", "\"") + tail;
                    }
                }
                catch (Throwable ignored) {
                }
            }
        }
        // Orders marked with this paymethod skip every client path.
        if (finalExternal.contains("paymethod=\"expressGateway\"")) {
            return this.payByTradeData(payRequest, finalExternal);
        }
        final List<PayConfig.PayChannel> configuredChannels = PayConfig.getInstance().channels;
        Objects.requireNonNull(PayConfig.getInstance());
        final List<PayConfig.PayChannel> channels = PayState.channels;
        // Without an installed client (per PayState.channels) the method goes straight to the web
        // flow at the end.
        if (PayUtils.hasClient(payRequest, this.activity, channels)) {
            final InnerPayer innerPayer = new InnerPayer(this.activity, payRequest, new PayCallback(this));
            PayLog.info("mspl", "pay inner started: " + finalExternal);
            String bindPay = "failed";
            // Leaving this block by break keeps whatever bindPay holds at that point; it starts as
            // "failed", so early exits lead to the web flow below.
            innerPay: {
                String packageName = "";
                PackageInfo packageInfo = null;
                try {
                    final List<PayConfig.PayChannel> configuredClients = PayConfig.getInstance().channels;
                    Objects.requireNonNull(PayConfig.getInstance());
                    final List<PayConfig.PayChannel> clientChannels = PayState.channels;
                    final PayUtils.ClientInfo client = PayUtils.findClient(innerPayer.request, innerPayer.activity, clientChannels);
                    // No client, a client that reports logged in, or an invalid client all stop
                    // here with "failed".
                    if (client == null || client.isLoggedIn(innerPayer.request) || client.isInvalid()) {
                        break innerPay;
                    }
                    final PayPackageCheck check = null;
                    boolean unsupported = false;
                    final PackageInfo clientPackage = client.packageInfo;
                    // A client whose versionName matches either of the first two entries of
                    // PayUtils.unsupportedVersions is skipped; an exception during the check
                    // leaves it treated as supported.
                    if (clientPackage != null) {
                        try {
                            final String versionName = clientPackage.versionName;
                            final String[] versions = PayUtils.unsupportedVersions;
                            if (TextUtils.equals(versionName, versions[0]) || TextUtils.equals(versionName, versions[1])) {
                                unsupported = true;
                            }
                        }
                        catch (Throwable ignored) {
                        }
                    }
                    if (unsupported) {
                        break innerPay;
                    }
                    // packageName stays "" if an exception is thrown before this point; the
                    // default-name literal maps to PayUtils.defaultPackageName().
                    final PackageInfo info = client.packageInfo;
                    if (info != null && !"com.eg.android.AlipayGphone".equals(info.packageName)) {
                        packageName = client.packageInfo.packageName;
                    }
                    else {
                        packageName = PayUtils.defaultPackageName();
                    }
                    packageInfo = client.packageInfo;
                    final String signConfig = PayConfig.getInstance().signCheckConfig;
                    if (signConfig != null && signConfig.length() > 0) {
                        // the config maps a minimum version code of the client to a signature check
                        try {
                            // Example: with {"pkg.x":{"100":"1","200":"2"}} and versionCode 150
                            // only key "100" qualifies, so checkSignature runs with 1. A
                            // non-numeric key throws outside the inner try and ends the whole
                            // loop.
                            final JSONObject versions = new JSONObject(signConfig).optJSONObject(packageName);
                            if (versions != null && versions.length() > 0) {
                                final Iterator<String> keys = versions.keys();
                                while (keys.hasNext()) {
                                    final String key = keys.next();
                                    final int minVersionCode = Integer.parseInt(key);
                                    if (packageInfo != null && packageInfo.versionCode >= minVersionCode) {
                                        try {
                                            final int signType = Integer.parseInt(versions.getString(key));
                                            if (innerPayer.verified = PayConfig.getInstance().checkSignature(innerPayer.activity, signType)) {
                                                break;
                                            }
                                        }
                                        catch (Exception ignored) {
                                        }
                                    }
                                }
                            }
                        }
                        catch (Throwable ignored) {
                        }
                    }
                    // Unverified clients are first nudged by starting their transit activity,
                    // followed by a 200 ms pause; a config flag can skip this.
                    if (!innerPayer.verified && !PayConfig.getInstance().skipTransLaunch) {
                        final PackageInfo transPackage = client.packageInfo;
                        if (transPackage != null) {
                            final String transPackageName = transPackage.packageName;
                            final Intent intent = new Intent();
                            intent.setClassName(transPackageName, "com.alipay.android.app.TransProcessPayActivity");
                            try {
                                innerPayer.activity.startActivity(intent);
                            }
                            catch (Throwable t) {
                                TrackingLogger.recordException(innerPayer.request, "biz", "StartLaunchAppTransEx", t);
                            }
                            Thread.sleep(200L);
                        }
                    }
                }
                catch (Throwable t) {
                    TrackingLogger.recordException(innerPayer.request, "biz", "CheckClientSignEx", t);
                }
                // A verified signature goes through payDirect and skips the bind and scheme
                // attempts.
                if (innerPayer.verified) {
                    bindPay = innerPayer.payDirect(finalExternal, packageName, packageInfo);
                    break innerPay;
                }
                final int versionCode = packageInfo != null ? packageInfo.versionCode : 0;
                final String versionName = packageInfo != null ? packageInfo.versionName : "";
                PayLog.info("mspl", "pay bind or scheme");
                TrackingLogger.recordInfo(innerPayer.request, "biz", "PgWltVer", packageName + "|" + versionName);
                boolean skipByModel = false;
                try {
                    // A null bindSkipModels throws here and is caught, leaving skipByModel false.
                    final String[] models = PayConfig.getInstance().bindSkipModels.split("\\|");
                    final String model = Build.MODEL;
                    if (!TextUtils.isEmpty(model)) {
                        for (final String item : models) {
                            if (TextUtils.equals(model, item)) {
                                skipByModel = true;
                                break;
                            }
                        }
                    }
                }
                catch (Throwable t) {
                    PayLog.error(t);
                }
                if (skipByModel) {
                    TrackingLogger.recordAction(innerPayer.request, "biz", "BindSkipByModel");
                    bindPay = "failed";
                }
                else {
                    final PayRequest bindRequest = innerPayer.request;
                    // bit 1: setting read, bit 2: client package listed in the setting
                    int bindExt = 61440;
                    // bindExt keeps its starting value only when reading the key or setting
                    // throws; an empty key gives 0. E.g. a setting "a|pkg.x" with packageName
                    // "pkg.x" gives 2|1 = 3.
                    try {
                        final String settingKey = PayConfig.getInstance().secureSettingKey;
                        if (TextUtils.isEmpty(settingKey)) {
                            bindExt = 0;
                        }
                        else {
                            final String setting = Settings.Secure.getString(((Application) SdkContext.getInstance().appContext)
                                    .getContentResolver(), settingKey);
                            bindExt = ((setting == null ? "" : setting).contains(packageName) ? 2 : 0) | 1;
                        }
                    }
                    catch (Throwable ignored) {
                    }
                    boolean skipBySetting;
                    try {
                        TrackingLogger.recordInfo(bindRequest, "biz", "bindExt", "" + bindExt);
                        // Binding is skipped only when the config flag is on and the package was
                        // found in the setting.
                        skipBySetting = PayConfig.getInstance().skipBindBySetting && (bindExt & 2) == 2;
                    }
                    catch (Throwable t) {
                        skipBySetting = false;
                    }
                    if (!skipBySetting) {
                        // pair.first is the outcome string; a true pair.second together with the
                        // bindRetry flag allows exactly one more bind after "failed".
                        final Pair pair = innerPayer.bindAndPay(finalExternal, packageName, innerPayer.request);
                        bindPay = (String) pair.first;
                        try {
                            if ("failed".equals(bindPay) && (Boolean) pair.second && PayConfig.getInstance().bindRetry) {
                                TrackingLogger.recordAction(innerPayer.request, "biz", "BindRetry");
                                bindPay = (String) innerPayer.bindAndPay(finalExternal, packageName, innerPayer.request).first;
                            }
                        }
                        catch (Throwable t) {
                            TrackingLogger.recordException(innerPayer.request, "biz", "BindRetryEx", t);
                        }
                    }
                    else {
                        TrackingLogger.recordAction(innerPayer.request, "biz", "BindSkipByL");
                        bindPay = "failed";
                    }
                }
                PayLog.info("mspl", "pay bind result: " + bindPay);
                final Activity payerActivity = innerPayer.activity;
                final PayRequest payerRequest = innerPayer.request;
                TrackingLogger.flush(payerActivity, payerRequest, finalExternal, payerRequest.traceId);
                // Scheme payment is tried only after a failed bind, when scheme payment is
                // enabled, for the default package with versionCode above 125; the other cases
                // keep "failed".
                if ("failed".equals(bindPay)) {
                    if (!PayConfig.getInstance().schemePayEnabled) {
                        TrackingLogger.recordInfo(innerPayer.request, "biz", "BSPNotStartByConfig", "");
                    }
                    else if ("com.eg.android.AlipayGphone".equals(packageName) && versionCode > 125) {
                        if (PayConfig.getInstance().checkStartFlags) {
                            final PayRequest flagsRequest = innerPayer.request;
                            // Integer division: startFlags of 250000 gives 2 and stops the scheme,
                            // while 99999 gives 0 and lets it run.
                            if (flagsRequest != null && flagsRequest.startFlags / 100000 != 0) {
                                TrackingLogger.recordAction(flagsRequest, "biz", "BSPNotStartByUsr");
                                break innerPay;
                            }
                        }
                        // pay through the client's scheme and wait for its result
                        final Context payerContext = innerPayer.activity;
                        schemePay: {
                            // Any break out of this block falls through to "scheme_failed"; only a
                            // successful result or an interrupt leave innerPay directly.
                            if (payerContext != null) {
                                final PayRequest detectRequest = innerPayer.request;
                                boolean canStart;
                                try {
                                    final Intent intent = new Intent("android.intent.action.MAIN", null);
                                    intent.setClassName(packageName, "com.alipay.android.msp.ui.views.MspContainerActivity");
                                    if (intent.resolveActivityInfo(payerContext.getPackageManager(), 0) != null) {
                                        canStart = true;
                                    }
                                    else {
                                        TrackingLogger.recordAction(detectRequest, "biz", "BSPDetectFail");
                                        canStart = false;
                                    }
                                }
                                catch (Throwable t) {
                                    TrackingLogger.recordException(detectRequest, "biz", "BSPDetectFail", t);
                                    canStart = false;
                                }
                                if (canStart) {
                                    // The latch and the 32-character session tie this payment to
                                    // its callback: the request is registered under the session
                                    // and the waiter holding the latch is placed in the result
                                    // activity's map under the same session.
                                    final CountDownLatch latch = new CountDownLatch(1);
                                    final String session = PayUtils.randomString(32);
                                    final long elapsedRealtime = SystemClock.elapsedRealtime();
                                    TrackingLogger.recordInfo(innerPayer.request, "biz", "BSPStart", session + "|" + elapsedRealtime);
                                    final PayRequest sessionRequest = innerPayer.request;
                                    final HashMap<UUID, PayRequest> requestsById = PayRequest.PayRequestRegistry.byId;
                                    if (sessionRequest != null && !TextUtils.isEmpty(session)) {
                                        PayRequest.PayRequestRegistry.bySession.put(session, sessionRequest);
                                    }
                                    final PayCallbackWaiter waiter = new PayCallbackWaiter(innerPayer, latch);
                                    AlipayResultActivity.a.put(session, waiter);
                                    try {
                                        String schemeExternal;
                                        try {
                                            // Finds the first bizcontext part and swaps its JSON
                                            // for a copy with "sc" rewritten. E.g.
                                            // bizcontext="{"sc":"h5tonative"}" keeps its prefix
                                            // bizcontext=" and trailing quote, and the JSON
                                            // becomes h5tonative_scheme. Any other value becomes
                                            // h5tonative_sdkscheme.
                                            final String[] parts = finalExternal.split("&", -1);
                                            String context = null;
                                            String prefix = "";
                                            String suffix = "";
                                            JSONObject bizContext = null;
                                            for (final String part : parts) {
                                                if (!part.startsWith("bizcontext=")) {
                                                    continue;
                                                }
                                                final String json = part.substring(part.indexOf("{"), part.lastIndexOf("}") + 1);
                                                final int jsonIndex = part.indexOf(json);
                                                prefix = part.substring(0, jsonIndex);
                                                suffix = part.substring(jsonIndex + json.length());
                                                bizContext = new JSONObject(json);
                                                if (bizContext.optString("sc").equals("h5tonative")) {
                                                    bizContext.put("sc", "h5tonative_scheme");
                                                }
                                                else {
                                                    bizContext.put("sc", "h5tonative_sdkscheme");
                                                }
                                                context = part;
                                                break;
                                            }
                                            if (TextUtils.isEmpty(context)) {
                                                throw new RuntimeException("empty ctx_args");
                                            }
                                            // If the bizcontext part occurs more than once,
                                            // replace would change every copy, so the rewrite is
                                            // abandoned and the original order string is used.
                                            if (finalExternal.indexOf(context) != finalExternal.lastIndexOf(context)) {
                                                throw new RuntimeException("multi ctx_args");
                                            }
                                            schemeExternal = finalExternal.replace(context, prefix + bizContext.toString() + suffix);
                                        }
                                        catch (Exception ex) {
                                            TrackingLogger.recordExceptionDetail(innerPayer.request, "biz", "BSPSCReplaceEx", ex,
                                                    Base64.encodeToString(finalExternal.getBytes(), 2));
                                            schemeExternal = finalExternal;
                                        }
                                        final JSONObject payload = new JSONObject();
                                        // The payload is Base64 JSON with the caller's pid, the
                                        // order string, this app's package and the session, sent
                                        // as one query parameter of the scheme URI.
                                        payload.put("sourcePid", Binder.getCallingPid());
                                        payload.put("external_info", schemeExternal);
                                        payload.put("pkgName", innerPayer.activity.getPackageName());
                                        payload.put("session", session);
                                        final String encoded = Base64.encodeToString(payload.toString().getBytes("UTF-8"), 2);
                                        final Uri.Builder builder = new Uri.Builder().scheme("alipays")
                                                .authority("platformapi").path("startapp")
                                                .appendQueryParameter("appId", "20000125");
                                        builder.appendQueryParameter("mqpSchemePay", encoded);
                                        try {
                                            // Location info is optional: a failure here is only
                                            // recorded, and the URI is still built without mqpLoc.
                                            final HashMap<String, String> locInfo = PayRequest.buildLocInfo(innerPayer.request);
                                            locInfo.put("ts_scheme", String.valueOf(elapsedRealtime));
                                            builder.appendQueryParameter("mqpLoc", new JSONObject(locInfo).toString());
                                        }
                                        catch (Throwable t) {
                                            TrackingLogger.recordException(innerPayer.request, "biz", "BSPLocEx", t);
                                        }
                                        final String uri = builder.build().toString();
                                        final Intent intent = new Intent();
                                        intent.setPackage(packageName);
                                        intent.addFlags(268435456);
                                        intent.setData(Uri.parse(uri));
                                        final Activity schemeActivity = innerPayer.activity;
                                        final PayRequest schemeRequest = innerPayer.request;
                                        TrackingLogger.flush(schemeActivity, schemeRequest, schemeExternal, schemeRequest.traceId);
                                        // setPackage limits the intent to the chosen client;
                                        // PayConfig is initialised right after the launch, while
                                        // the callback is still pending.
                                        innerPayer.activity.startActivity(intent);
                                        PayConfig.getInstance().init(innerPayer.request, innerPayer.activity.getApplicationContext());
                                        PayLog.info("mspl", "pay scheme waiting " + uri);
                                        // Blocks until the latch held by the registered waiter
                                        // reaches zero, then reads the callback result from
                                        // innerPayer.
                                        latch.await();
                                        bindPay = innerPayer.callbackResult;
                                        String status = "unknown";
                                        try {
                                            // The status is parsed only for tracking; a missing
                                            // resultStatus is logged as "null".
                                            status = (String) ResultUtil.parseResult(innerPayer.request, bindPay).get("resultStatus");
                                            if (status == null) {
                                                status = "null";
                                            }
                                        }
                                        catch (Throwable t) {
                                            TrackingLogger.recordException(innerPayer.request, "biz", "BSPStatEx", t);
                                        }
                                        TrackingLogger.recordAction(innerPayer.request, "biz", "BSPDone-" + status);
                                        // An empty callback result is treated like a failed
                                        // scheme, which leads to the web flow.
                                        if (TextUtils.isEmpty(bindPay)) {
                                            TrackingLogger.recordAction(innerPayer.request, "biz", "BSPEmpty");
                                            break schemePay;
                                        }
                                        break innerPay;
                                    }
                                    catch (InterruptedException ex) {
                                        // An interrupted wait is not sent to the web flow; it
                                        // returns the waiting status at once.
                                        TrackingLogger.recordException(innerPayer.request, "biz", "BSPWaiting", ex);
                                        final PayStatus waiting = PayStatus.PAY_WAITTING;
                                        bindPay = PayResult.create(waiting.getCode(), waiting.getMessage(), "");
                                        break innerPay;
                                    }
                                    catch (Throwable t) {
                                        // Any other error while building or launching the scheme
                                        // ends as "scheme_failed".
                                        TrackingLogger.recordException(innerPayer.request, "biz", "BSPEx", t);
                                        break schemePay;
                                    }
                                }
                            }
                        }
                        bindPay = "scheme_failed";
                    }
                    else {
                        TrackingLogger.recordInfo(innerPayer.request, "biz", "BSPNotStartByPkg", packageName + "|" + versionCode);
                    }
                }
            }
            PayLog.info("mspl", "pay inner raw result: " + bindPay);
            // The payer's activity and callback references are cleared once its outcome is known.
            innerPayer.activity = null;
            innerPayer.callback = null;
            // Any result other than the two failure markers is returned, except an empty one
            // (error result) or one that contains the not-logged-in marker, which goes to
            // handleHkLogin.
            if (!TextUtils.equals(bindPay, "failed") && !TextUtils.equals(bindPay, "scheme_failed")) {
                if (TextUtils.isEmpty(bindPay)) {
                    return PayResult.errorResult();
                }
                if (bindPay.contains("{\"isLogin\":\"false\"}")) {
                    TrackingLogger.recordAction(payRequest, "biz", "LogHkLoginByIntent");
                    return handleHkLogin(payRequest, finalExternal, channels, bindPay, this.activity);
                }
                return bindPay;
            } else {
                // Both failure markers fall back to the web trade flow with the merged order
                // string.
                TrackingLogger.recordAction(payRequest, "biz", "LogBindCalledH5");
                return this.payByTradeData(payRequest, finalExternal);
            }
        }
        TrackingLogger.recordAction(payRequest, "biz", "LogCalledH5");
        return this.payByTradeData(payRequest, finalExternal);
    }

    /**
     * Persists tid and client_key from the trade response only when both are non-empty (optString
     * gives "" for missing keys); a failure is recorded and not thrown.
     */
    public final void saveTidAndClientKey(final PayRequest tracker, final JSONObject jsonObject) {
        try {
            final String optString = jsonObject.optString("tid");
            final String optString2 = jsonObject.optString("client_key");
            if (!TextUtils.isEmpty(optString) && !TextUtils.isEmpty(optString2)) {
                TidStore.getInstance(SdkContext.getInstance().appContext).save(optString, optString2);
            }
        }
        catch (Throwable t) {
            TrackingLogger.recordException(tracker, "biz", "ParserTidClientKeyEx", t);
        }
    }

    /**
     * Dismissal is posted to the holder activity's UI thread, and the field is cleared whether or
     * not that activity is present, so later calls do nothing.
     */
    public void dismissDialog() {
        final DialogHolder dialogHolder = this.dialogHolder;
        if (dialogHolder != null) {
            final Activity holderActivity = dialogHolder.activity;
            if (holderActivity != null) {
                holderActivity.runOnUiThread(new DismissDialogTask(dialogHolder));
            }
            this.dialogHolder = null;
        }
    }
}
