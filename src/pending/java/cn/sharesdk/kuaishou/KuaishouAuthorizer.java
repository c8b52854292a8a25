/*
 * Runs a Kuaishou OAuth login through one shared instance. Callers set the app id, secret,
 * activity and listener, then call authorize. It builds an authorization request, keeps the client
 * packages that pass two package checks, and posts the request to the UI thread. The client's
 * answer comes back through authorizeCallback, which trades the returned code for a token on a new
 * thread and hands the parsed fields to the listener in a Bundle. Every outcome goes to the single
 * stored AuthorizeListener, so each authorize call replaces the listener of the previous one.
 */
package cn.sharesdk.kuaishou;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.utils.SSDKLog;

import com.mob.tools.network.KVPair;

import e.s.a.c.b;
import e.s.b.a.c;
import e.s.b.a.d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Built only through getInstance. Its fields persist between logins, so values set by one caller
 * carry over to the next.
 */
public class KuaishouAuthorizer {
    private String appId;
    private String appSecret;
    private Activity activity;
    private AuthorizeListener authorizeListener;
    /**
     * Always created as a d, which lets authorize cast it back to d when it builds the result
     * callback.
     */
    private e.s.b.a.b api = new d();
    /**
     * Shared by requestAccessToken and getUserInfo for both HTTP calls.
     */
    private cn.sharesdk.framework.a.b network = cn.sharesdk.framework.a.b.a();

    /**
     * Public, mutable and static, so changing it affects every later authorize call; authorize
     * throws if it is empty.
     */
    public static String scope = "user_info";//用户信息
    /**
     * Copied into the request and passed back as the first argument of the cancel and failure
     * codes that authorize reports.
     */
    public static String state = "3421";

    // Signing certificate expected for the Kuaishou client apps
    private static final String KWAI_SIGNATURE = "3082024f308201b8a00302010202044e269662300d06092a864886f70d0101050500306b310b300906035504061302434e3110300e060355040813076265696a696e673110300e060355040713076265696a696e6731133011060355040a130a686563616f2e696e666f31133011060355040b130a686563616f2e696e666f310e300c0603550403130563616f68653020170d3131303732303038343833345a180f32303636303432323038343833345a306b310b300906035504061302434e3110300e060355040813076265696a696e673110300e060355040713076265696a696e6731133011060355040a130a686563616f2e696e666f31133011060355040b130a686563616f2e696e666f310e300c0603550403130563616f686530819f300d06092a864886f70d010101050003818d003081890281810093bce2a30779500e3a3160ce5b557f3fa34df50df25ac1ae38c181c8ad94e4709d00afbc532d27ccfd4a92c8f1bd5b19c1f04f37b8230020035e33eb39de2d482ad4c043f251fb08007cb3eac4a348e140a817784195f0fbafc7480c90f76ef966d220abd9c4ab3d246276c98ce6d77a7fcc4f451ae89eb387d9bff521898d970203010001300d06092a864886f70d0101050500038181001ce4eb9f42d76dfc4e0f5da07bc3efae2cf98b47a39790d35407f3aeb6b554cadd65e84c7252046b3ab72b2dfc86f0892e28fee3e6e4e801093e3a4f29bc560762d33839ceb29385583ded64548f245977d61925543dda7ac3d34e8153a88f9846f446ff96d4877ad808280bbd7c43b9bf5feea3dd8d6bd179bc8cf29f949163";

    /**
     * Each branch logs a warning instead of failing when no listener is set. Only onSuccess leaves
     * the calling thread.
     */
    public e.s.b.a.a_2 authorizeCallback = new e.s.b.a.a_2() {
        @Override
        public void onCancel() {
            if (authorizeListener != null) {
                authorizeListener.onCancel();
            } else {
                SSDKLog.b().w("Please set authorizeListener");
            }
        }

        @Override
        public void onFailed(String s, int i, String s1) {
            if (authorizeListener != null) {
                authorizeListener.onError(new Throwable("error: " + s + " error message: " + s1));
            } else {
                SSDKLog.b().w("Please set authorizeListener");
            }
        }

        @Override
        public void onSuccess(b response) {
            // Captured before the thread starts; the thread below reads only this local value.
            String authCode = response.a;
            // exchange the authorization code for an access token off the calling thread
            new Thread() {
                @Override
                public void run() {
                    // An empty or null code skips the network request and reports "get code is
                    // null".
                    if (!TextUtils.isEmpty(authCode)) {
                        String tokenRsp = requestAccessToken(authCode);
                        // The response is null either when requestAccessToken caught an exception,
                        // in which case it already called onError, or when the request returned
                        // null without throwing.
                        if (tokenRsp == null) {
                            if (authorizeListener != null) {
                                authorizeListener.onError(new Throwable("Authorize token is empty"));
                            }
                        } else {
                            HashMap<String, Object> accessTokenMap;

                            // The raw token response is turned into a map here, and every field
                            // below is read from that map.
                            accessTokenMap = e.e.b.a.a_2.X(tokenRsp);
                            Bundle bundle = new Bundle();
                            // The result value goes through String.valueOf and then parseInt, so a
                            // numeric 1 and the string "1" both become 1 and take the success
                            // branch. Any other integer takes the error branch.
                            if (accessTokenMap.containsKey("result")) {
                                //成功逻辑
                                if (Integer.parseInt(String.valueOf(accessTokenMap.get("result"))) == 1) {

                                    // String.valueOf turns a missing key into the text "null"
                                    // rather than a null value, so each of these six entries is
                                    // always present in the bundle.
                                    bundle.putString("result", String.valueOf(accessTokenMap.get("result")));
                                    bundle.putString("access_token", String.valueOf(accessTokenMap.get("access_token")));
                                    bundle.putString("open_id", String.valueOf(accessTokenMap.get("open_id")));
                                    bundle.putString("expires_in", String.valueOf(accessTokenMap.get("expires_in")));
                                    bundle.putString("token_type", String.valueOf(accessTokenMap.get("token_type")));
                                    bundle.putString("refresh_token", String.valueOf(accessTokenMap.get("refresh_token")));

                                    if (authorizeListener != null) {
                                        authorizeListener.onComplete(bundle);
                                    } else {
                                        SSDKLog.b().w("Please set authorizeListener");
                                    }
                                } else {
                                    //写入失败部分
                                    String result = String.valueOf(accessTokenMap.get("result"));
                                    // A missing key again becomes the text "null".
                                    bundle.putString("result", result);

                                    String error = String.valueOf(accessTokenMap.get("error"));
                                    bundle.putString("error", error);

                                    String error_msg = String.valueOf(accessTokenMap.get("error_msg"));
                                    bundle.putString("error_msg", error_msg);

                                    if (authorizeListener != null) {
                                        // The message joins result, error and error_msg with
                                        // single spaces; for example, values 0, a and b give "0 a
                                        // b".
                                        authorizeListener.onError(new Throwable(result + " " + error + " " + error_msg));
                                    }
                                }
                            }
                        }
                    } else {
                        if (authorizeListener != null) {
                            authorizeListener.onError(new Throwable("get code is null"));
                        }
                    }
                }
            }.start();
        }
    };

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private KuaishouAuthorizer() {

    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    /**
     * Posts grant_type "code" together with the stored appId, appSecret and the given code, and
     * returns the raw response text. setAppId and setAppSecret must be called first, or those
     * parameters carry null. Any exception is logged, sent to the listener and turned into a null
     * return.
     */
    public String requestAccessToken(String code) {
        ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
        params.add(new KVPair<String>("grant_type", "code"));
        params.add(new KVPair<String>("app_id", appId));
        params.add(new KVPair<String>("app_secret", appSecret));
        params.add(new KVPair<String>("code", code));
        String tokenRsp = null;
        try {
            // The full URL and its path are passed separately to the same call.
            tokenRsp = network.a("https://open.kuaishou.com/oauth2/access_token", params, "/oauth2/access_token", 68);
        } catch (Throwable t) {
            SSDKLog.b().w("Kuaishou getAuthorizeOpenId catch");
            SSDKLog.b().w(t);
            if (authorizeListener != null) {
                authorizeListener.onError(t);
            }
        }
        return tokenRsp;
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads from both
     * creating an instance. The volatile field makes the finished object visible to other threads.
     */
    public static KuaishouAuthorizer getInstance() {
        if (instance == null) {
            synchronized (KuaishouAuthorizer.class) {
                if (instance == null) {
                    instance = new KuaishouAuthorizer();
                }
            }
        }
        return instance;
    }

    private static volatile KuaishouAuthorizer instance;

    /**
     * An empty app id, scope or state throws straight to the caller. A missing app, an unsupported
     * app or a finishing activity is instead reported through resultCallback with a negative code
     * and a return. setActivity must be called first.
     */
    public void authorize(AuthorizeListener authorizeListener) {
        setAuthorizeListener(authorizeListener);
        String[] platforms = {"kwai_app"};
        // authorizeCallback is passed in here, so the failure codes below reach the listener
        // through it.
        c resultCallback = new c((d) api, authorizeCallback);
        e.s.a.d.a.b request = new e.s.a.d.a.b(null);
        // resolve the Kwai app id from the manifest meta-data once
        if (TextUtils.isEmpty(e.s.a.b.d)) {
            // Flag 128 requests meta-data. The value keeps everything after its first seven
            // characters. Only NameNotFoundException is caught: a missing KWAI_APP_ID key throws
            // NullPointerException from substring.
            try {
                e.s.a.b.d = e.s.a.b.b.getPackageManager().getApplicationInfo(e.s.a.b.b.getPackageName(), 128).metaData
                        .getString("KWAI_APP_ID").substring(7);
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
            // This catches only a null id. An empty string passes here and is rejected just below.
            // Because the id is cached statically, later calls skip the lookup.
            Objects.requireNonNull(e.s.a.b.d, "KWAI_APP_ID meta-data cannot be null or empty");
        }
        String kwaiAppId = e.s.a.b.d;
        if (TextUtils.isEmpty(kwaiAppId)) {
            throw new IllegalArgumentException("appId is empty, please set in build.gradle");
        }
        request.b = kwaiAppId;
        if (TextUtils.isEmpty(scope)) {
            throw new IllegalArgumentException("scope is empty");
        }
        request.c = scope;
        if (TextUtils.isEmpty(state)) {
            throw new IllegalArgumentException("state is empty");
        }
        request.d = state;
        // Set to 1 here, so the filtering branch below always runs when this method is used.
        request.f = 1;
        request.e = "code";
        request.g = platforms;
        request.a = new e.s.a.d.a.c.a_2(request.c, state, "code");
        request.a.a = request.b;
        e.s.a.b kwaiApi = e.s.a.b.a();
        // Checked after the request is fully built but before any callback is installed or any app
        // check runs.
        if (e.s.a.b.b == null) {
            throw new IllegalStateException("Kwai API must be initialized first when launching the app.");
        }
        kwaiApi.a = resultCallback;
        // A null or finishing activity ends the attempt with -1009 and the current state value.
        if (activity != null && !activity.isFinishing()) {
            if (request.f == 1) {
                // keep only the requested client apps that are installed with the expected signature
                Application application = e.s.a.b.b;
                ArrayList<String> installed = new ArrayList<>(2);
                // Since platforms holds only "kwai_app", only the com.smile.gifmaker package is
                // tested, and installed ends up with at most that one entry.
                for (String platform : request.g) {
                    if (!platform.equals("kwai_app")) {
                        if (platform.equals("nebula_app") && e.s.a.e.a_2.b(application, "com.kuaishou.nebula", KWAI_SIGNATURE)) {
                            installed.add("nebula_app");
                        }
                    } else if (e.s.a.e.a_2.b(application, "com.smile.gifmaker", KWAI_SIGNATURE)) {
                        installed.add("kwai_app");
                    }
                }
                // If no package passes, -1005 is reported and no request is sent.
                if (installed.isEmpty()) {
                    Log.e("KwaiApi", "Please install latest kwai app");
                    ((c) kwaiApi.a).a(request.d, -1005, "CODE_CANCEL_NO_APP");
                    return;
                }
                // keep only the installed client apps that support the Kwai API
                Application supportApplication = e.s.a.b.b;
                ArrayList<String> supported = new ArrayList<>(2);
                // The second pass tests only the packages that passed the first, so both checks
                // must succeed for a platform to be kept.
                for (String platform : installed) {
                    if (!platform.equals("kwai_app")) {
                        if (!platform.equals("nebula_app") || !e.s.a.e.a_2.a(supportApplication, "com.kuaishou.nebula")) {
                            continue;
                        }
                        supported.add("nebula_app");
                        continue;
                    }
                    if (e.s.a.e.a_2.a(supportApplication, "com.smile.gifmaker")) {
                        supported.add("kwai_app");
                    }
                }
                // If none remain, -1006 is reported and no request is sent.
                if (supported.isEmpty()) {
                    Log.e("KwaiApi", "Please install latest kwai app that support kwai api");
                    ((c) kwaiApi.a).a(request.d, -1006, "CODE_CANCEL_APP_UNSUPPORT");
                    return;
                }
                // The first supported entry is stored statically and read back as the target; with
                // ["kwai_app"], the target is "kwai_app".
                e.s.a.b.e_4 = supported.get(0);
            }
            String targetPlatform = e.s.a.b.e_4;
            // The activity is checked again just before posting, so a request is not queued for an
            // activity that finished during the package checks.
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new e.s.a.d.a.a_2(request, activity, targetPlatform, kwaiApi));
            }
        } else {
            Log.e("KwaiApi", "Please don't finish activity");
            ((c) kwaiApi.a).a(request.d, -1009, "CODE_FAIL_GHOST_ACTIVITY");
        }
    }

    /**
     * Used only by requestAccessToken; authorize reads its app id from manifest meta-data instead.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Must be set before authorize; it is held until replaced.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAuthorizeListener(AuthorizeListener authorizeListener) {
        this.authorizeListener = authorizeListener;
    }

    /**
     * Unlike requestAccessToken, this lets network exceptions propagate to the caller and does not
     * notify the listener. A null response returns null instead of a map.
     */
    public HashMap<String, Object> getUserInfo(String accessToken, String opendId) throws Throwable {
        ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
        params.add(new KVPair<String>("app_id", opendId));
        params.add(new KVPair<String>("access_token", accessToken));
        String res = network.a("https://open.kuaishou.com/openapi/user_info", params, "/openapi/user_info", 68);
        if (res != null) {
            return e.e.b.a.a_2.X(res);
        }
        return null;
    }

}
