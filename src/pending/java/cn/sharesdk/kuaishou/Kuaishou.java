/*
 * Adapts the ShareSDK Platform contract to the Kuaishou client app. Authorization runs through
 * KuaishouAuthorizer and stores the returned token fields in the platform's db, and userInfor
 * later uses that token. Sharing either builds vendor ShareApi publish requests or, when the
 * BypassApproval dev setting is "true", hands share params straight to the app through
 * RouterHelper. Results go to the inherited listener, with auth using action 1, user info 8 and
 * share 9. initDevInfo or setNetworkDevinfo must set appId and appSecret before doAuthorize, and
 * the installed-app check in isClientValid gates both auth and sharing.
 */
package cn.sharesdk.kuaishou;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.report.data.share.ShareContent;
import cn.sharesdk.framework.utils.RouterHelper;
import cn.sharesdk.framework.utils.SSDKLog;

import com.mob.MobSDK;
import com.mob.tools.utils.ResHelper;

import vendor.shortvideo.app.AppHolder;
import vendor.shortvideo.open.core.client.RespResultListener;
import vendor.shortvideo.open.core.client.ShareApi;
import vendor.shortvideo.open.core.client.ShareApiImpl;
import vendor.shortvideo.open.core.model.base.ShareResponse;
import vendor.shortvideo.open.core.model.message.MediaMessage;
import share.message.ShareMessageRequest;
import vendor.shortvideo.open.core.model.message.WebPageObject;
import share.request.PublishParams;
import vendor.shortvideo.open.core.model.publish.SinglePicturePublishRequest;
import vendor.shortvideo.open.core.model.publish.SingleVideoPublishRequest;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/** 快手平台 */
public class Kuaishou extends Platform {
	public static final String NAME = "Kuaishou";
	/**
	 * Platform reported in share callbacks. doShare sets it to this instance before publishing, so
	 * the RespResultListener gets a non-null value through getSharePlatform.
	 */
	private Platform sharePlatform;
	private String appId;
	private String appSecret;
	/**
	 * Read from the BypassApproval dev setting in initDevInfo; when true, doShare skips the
	 * ShareApi path and calls byPassShare instead.
	 */
	private boolean bypassApproval;

	@Override public int getPlatformId() {
		return 68;
	}

	@Override public int getVersion() {
		return 1;
	}

	@Override public String getName() {
		return NAME;
	}

	/**
	 * Returns true only when the client app is installed and either the action is 9 (the share
	 * action doShare reports) or stored auth is still valid. Otherwise it hands off to
	 * innerAuthorize and returns false. A missing client is reported as an error and also returns
	 * false.
	 */
	@Override public boolean checkAuthorize(int action, Object extraData) {
		if (!isClientValid()) {
			if (listener != null) {
				listener.onError(this, action, new Throwable("The client does not exist"));
			}

			return false;
		}

		if (action != 9 && !isAuthValid()) {
			innerAuthorize(action, extraData);
			return false;
		}

		return true;
	}

	/**
	 * Requires appId and appSecret from the dev info first. The activity from
	 * ShareSDK.getAuthActivity both seeds AppHolder's static fields and hosts KuaishouAuthorizer.
	 * Any exception thrown along the way is caught, logged and reported as an action-1 error.
	 */
	@Override public void doAuthorize(String[] permissions) {
		try {
			if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
				if (listener != null) {
					listener.onError(this, 1,
							new Throwable("The params of appID or appSecret is missing !"));
				}

				return;
			}

			if (isClientValid()) {
				Activity activity = ShareSDK.getAuthActivity();

				if (activity != null) {
					// Fills the static AppHolder fields from the activity's application before
					// authorization starts.
					AppHolder.application = activity.getApplication();
					AppHolder.instance = new AppHolder();
				} else if (listener != null) {
					listener.onError(this, 1,
							new Throwable("Please set activity by ShareSDK.setActivity()"));
					return;
				}

				KuaishouAuthorizer authorizer = KuaishouAuthorizer.getInstance();
				authorizer.setActivity(activity);
				authorizer.setAppId(appId);
				authorizer.setAppSecret(appSecret);
				authorizer.authorize(new AuthorizeListener() {
					@Override
					public void onComplete(Bundle values) {
						String token = values.getString("access_token");
						String openid = values.getString("open_id");
						String expiresIn = values.getString("expires_in");
						String token_type = values.getString("token_type");
						String refresh_token = values.getString("refresh_token");
						getDbForToken(Kuaishou.this).putToken(token);
						getDbForOpenId(Kuaishou.this).put("open_id", openid);
						long expiresAt = 0;

						try {
							expiresAt = ResHelper.parseLong(expiresIn);
						} catch (Throwable t) {
						}

						getDbForTokenType(Kuaishou.this).put("token_type", token_type);
						getDbForExpiresIn(Kuaishou.this).putExpiresIn(expiresAt);
						getDbForRefreshToken(Kuaishou.this).put("refreshToken", refresh_token);
						notifyAfterRegister(Kuaishou.this, 1, null);
					}

					@Override
					public void onCancel() {
						if (getAuthCancelListener(Kuaishou.this) != null) {
							getAuthCancelNotifier(Kuaishou.this)
									.onCancel(Kuaishou.this, 1);
						}
					}

					@Override
					public void onError(Throwable throwable) {
						if (getAuthErrorListener(Kuaishou.this) != null) {
							getAuthErrorNotifier(Kuaishou.this)
									.onError(Kuaishou.this, 1,
											throwable);
						}
					}
				});
			} else if (listener != null) {
				listener.onError(this, 1,
						new Throwable("no client error"));
			}
		} catch (Throwable t) {
			SSDKLog.getInstance().d("Kuaishou catch ");
			if (listener != null) {
				listener.onError(this, 1, t);
			}
		}
	}

	/**
	 * Detects the install by asking PackageManager for the client package. getPackageInfo throws
	 * when the package is absent; the exception is logged and the info stays null, so the result
	 * is false.
	 */
	@Override public boolean isClientValid() {
		PackageInfo kuaishouInstallInfo = null;

		try {
			PackageManager pkgMgr = MobSDK.getContext().getPackageManager();
			kuaishouInstallInfo = pkgMgr.getPackageInfo("com.smile.gifmaker", 0);
		} catch (Throwable t) {
			SSDKLog.getInstance().d(t);
		}

		return kuaishouInstallInfo != null;
	}

	/**
	 * Custom protocol requests are not carried out; the listener just gets a cancel for the given
	 * action.
	 */
	@Override public void doCustomerProtocol(String url, String method, int what, HashMap<String, Object> params,
									  HashMap<String, String> headers) {
		if (listener != null) {
			listener.onCancel(this, what);
		}
	}

	/**
	 * After the install check, picks between byPassShare and the ShareApi path. On the ShareApi
	 * path one RespResultListener maps the response errorCode: 1 to completion with the share
	 * params as a map, -1 to cancel, and any other code to an error whose message holds the code
	 * and errorMsg. Each branch fires only if the listener is set.
	 */
	@Override public void doShare(Platform.ShareParams shareParams) {
		if (isClientValid()) {
			if (bypassApproval) {
				byPassShare(shareParams);
			} else {
				this.sharePlatform = this;
				ShareApiImpl client = new ShareApiImpl(MobSDK.getContext());
				ShareApiImpl.debugMode = true;
				RespResultListener resultListener = new RespResultListener() {
					@Override
					public void onRespResult(ShareResponse result) {
						if (result.errorCode == 1) {
							if (getShareSuccessListener(Kuaishou.this) != null) {
								getShareSuccessNotifier(Kuaishou.this)
										.onComplete(getSharePlatform(Kuaishou.this),
												9, shareParams.toMap());
							}
						} else if (result.errorCode == -1) {
							if (getShareCancelListener(Kuaishou.this) != null) {
								getShareCancelNotifier(Kuaishou.this).onCancel(
										getSharePlatform(Kuaishou.this), 9);
							}
						} else if (getShareErrorListener(Kuaishou.this) != null) {
							Throwable t = new Throwable(
									"errorCode: " + result.errorCode + " errorMsg: "
											+ result.errorMsg);
							getShareErrorNotifier(Kuaishou.this).onError(
									getSharePlatform(Kuaishou.this), 9, t);
						}
					}
				};
				int shareType = shareParams.getShareType();
				// 2: image, 4: web page, 6: video
				switch (shareType) {
					case 2:
						shareImage(client, shareParams, resultListener);
						break;
					case 4:
						shareWebpage(client, shareParams, resultListener);
						break;
					case 6:
						shareVideo(client, shareParams, resultListener);
						break;
					// Any other type, for example 1 or 5, is rejected with an error before any
					// request is built.
					default:
						if (listener != null) {
							Throwable t1 = new Throwable("Please set right shareType");
							listener.onError(this, 9, t1);
						}
				}

			}
		} else if (listener != null) {
			Throwable throwable = new Throwable("no client exception");
			listener.onError(this, 9, throwable);
		}
	}

	/**
	 * Routes to the client's UriRouterActivity through RouterHelper without the ShareApi. For type
	 * 2, completion is sent as soon as shareByParams returns, with the params under "ShareParams".
	 * For type 6, a video Uri takes precedence over a file path, and the listener is passed to
	 * RouterHelper. Any other type, including 4, gets an error, as does any thrown exception.
	 */
	public void byPassShare(ShareParams sp) {
		try {
			if (sp.getShareType() == 2) {
				RouterHelper rh = new RouterHelper();
				rh.setTarget("com.smile.gifmaker",
						"com.yxcorp.gifshow.activity.UriRouterActivity");
				rh.shareByParams(sp, this);
				HashMap<String, Object> hashMap = new HashMap<>();
				hashMap.put("ShareParams", sp);
				if (listener != null) {
					listener.onComplete(this, 9, hashMap);
				}
			} else if (sp.getShareType() == 6) {
				if (sp.getVideoUri() != null) {
					RouterHelper rh = new RouterHelper();
					Uri mediaUri = sp.getVideoUri();
					rh.setTarget("com.smile.gifmaker",
							"com.yxcorp.gifshow.activity.UriRouterActivity");
					rh.shareVideoUri(mediaUri, this, listener);
				} else if (!TextUtils.isEmpty(sp.getFilePath())) {
					String videoPath = sp.getFilePath();
					RouterHelper rh = new RouterHelper();
					rh.setTarget("com.smile.gifmaker",
							"com.yxcorp.gifshow.activity.UriRouterActivity");
					rh.shareVideoPath(videoPath, this, listener);
				} else if (listener != null) {
					Throwable t = new Throwable("Please set video params");
					listener.onError(this, 9, t);
				}
			} else if (listener != null) {
				Throwable throwable = new Throwable("Please set shareType");
				listener.onError(this, 9, throwable);
			}
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(this, 9, t);
			}
		}

	}

	/**
	 * Builds a single-video publish request that carries the session id from ShareApiImpl, so
	 * client must be a ShareApiImpl or the cast throws. The title becomes the caption and the text
	 * becomes extra, each only when non-empty. The result listener is set on api before publish so
	 * the response reaches doShare's callback.
	 */
	public void shareVideo(ShareApi client, ShareParams shareParams,
						   RespResultListener listener) {
		SingleVideoPublishRequest req = new SingleVideoPublishRequest();
		ShareApiImpl api = (ShareApiImpl) client;
		req.sessionId = api.sessionId;
		req.transaction = "SingleVideoPublish";
		Activity activity = shareParams.getActivity();
		if (activity == null && this.listener != null) {
			Throwable t = new Throwable("Please setActivity by Platform.ShareParams class");
			this.listener.onError(this, 9, t);
		} else {
			String videoPath = shareParams.getFilePath();
			if (TextUtils.isEmpty(videoPath) && this.listener != null) {
				Throwable t2 = new Throwable("Please set video path by setFilePath");
				this.listener.onError(this, 9, t2);
			} else {
				api.setResultListener(listener);
				req.params = new PublishParams();
				ArrayList<String> pathList = new ArrayList<>();
				pathList.add(videoPath);
				req.params.filePaths = pathList;
				String caption = shareParams.getTitle();
				if (!TextUtils.isEmpty(caption)) {
					req.params.caption = caption;
				}

				Objects.requireNonNull(req.params);
				String extra = shareParams.getText();
				if (!TextUtils.isEmpty(extra)) {
					req.params.extra = extra;
				}

				api.publish(req, activity);
			}
		}
	}

	/**
	 * Same request shape as shareVideo but for one picture. The image path is checked before the
	 * activity, so a missing path is the error reported first.
	 */
	public void shareImage(ShareApi client, ShareParams shareParams,
						   RespResultListener listener) {
		String imagePath = shareParams.getImagePath();
		if (TextUtils.isEmpty(imagePath) && this.listener != null) {
			Throwable t = new Throwable("Please set imagePath");
			this.listener.onError(this, 9, t);
		} else {
			Activity activity = shareParams.getActivity();
			if (activity == null && this.listener != null) {
				Throwable t2 = new Throwable("Please setActivity by Platform.ShareParams class");
				this.listener.onError(this, 9, t2);
			} else {
				String caption = shareParams.getTitle();
				String extra = shareParams.getText();
				SinglePicturePublishRequest req = new SinglePicturePublishRequest();
				ShareApiImpl api = (ShareApiImpl) client;
				req.sessionId = api.sessionId;
				req.transaction = "SinglePicturePublish";
				req.params = new PublishParams();
				ArrayList<String> pathList = new ArrayList<>();
				pathList.add(imagePath);
				req.params.filePaths = pathList;
				api.setResultListener(listener);
				if (!TextUtils.isEmpty(caption)) {
					req.params.caption = caption;
				}

				if (!TextUtils.isEmpty(extra)) {
					req.params.extra = extra;
				}

				Objects.requireNonNull(req.params);
				api.publish(req, activity);
			}
		}
	}

	/**
	 * Requires title, text, url, bitmap and activity, checked in that order, and reports the first
	 * one missing. It then builds a message request with a WebPageObject for the url, the title
	 * and text as title and description, and the bitmap encoded as PNG bytes in thumbData.
	 */
	public void shareWebpage(ShareApi client, ShareParams shareParams,
							 RespResultListener listener) {
		String thumbPath = shareParams.getTitle();
		if (TextUtils.isEmpty(thumbPath) && this.listener != null) {
			Throwable t = new Throwable("Please set title params");
			this.listener.onError(this, 9, t);
		} else {
			String caption = shareParams.getText();
			if (TextUtils.isEmpty(caption) && this.listener != null) {
				Throwable t2 = new Throwable("Please set text params");
				this.listener.onError(this, 9, t2);
			} else {
				String url = shareParams.getUrl();
				if (TextUtils.isEmpty(url) && this.listener != null) {
					Throwable t3 = new Throwable("Please set url params");
					this.listener.onError(this, 9, t3);
				} else {
					Bitmap bmp = shareParams.getImageData();
					if (bmp == null && this.listener != null) {
						Throwable t4 = new Throwable("Please set bitmap params");
						this.listener.onError(this, 9, t4);
					} else {
						Activity activity = shareParams.getActivity();
						if (activity == null && this.listener != null) {
							Throwable t5 = new Throwable("Please setActivity by Platform.ShareParams class");
							this.listener.onError(this, 9, t5);
						} else {
							ShareApiImpl api = (ShareApiImpl) client;
							api.setResultListener(listener);
							ShareMessageRequest req = new ShareMessageRequest();
							req.sessionId = api.sessionId;
							req.transaction = "sharemessage";
							MediaMessage msg = new MediaMessage();
							req.message = msg;
							((WebPageObject) (msg.media = new WebPageObject())).url = url;
							msg.title = thumbPath;
							msg.description = caption;
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
							req.message.thumbData = baos.toByteArray();
							api.publish(req, activity);
						}
					}
				}
			}
		}
	}

	/**
	 * Only the exact string "true" turns bypass on; any other value, or no value, leaves it false.
	 * The appId argument is not used; both credentials come from the dev info.
	 */
	@Override public void initDevInfo(String appId) {
		this.bypassApproval = "true".equals(this.getDevinfo("BypassApproval"));
		this.appId = this.getDevinfo("AppId");
		this.appSecret = this.getDevinfo("AppSecret");
	}

	/**
	 * Replaces appId and appSecret with network-provided values; bypassApproval keeps whatever
	 * initDevInfo set.
	 */
	@Override public void setNetworkDevinfo() {
		this.appId = this.getNetworkDevinfo("AppId", "AppId");
		this.appSecret = this.getNetworkDevinfo("AppSecret", "AppSecret");
	}

	/**
	 * Following is not offered, so the listener gets a cancel for action 6. getFriendList and
	 * timeline below answer the same way, with actions 2 and 7.
	 */
	@Override public void follow(String account) {
		if (listener != null) {
			listener.onCancel(this, 6);
		}
	}

	@Override public void getFriendList(int count, int page, String account) {
		if (listener != null) {
			listener.onCancel(this, 2);
		}
	}

	@Override public void timeline(int count, int page, String account) {
		if (listener != null) {
			listener.onCancel(this, 7);
		}
	}

	/**
	 * Returns null, so no ShareContent is built from the share params here.
	 */
	@Override public ShareContent filterShareContent(ShareParams shareParams,
														 HashMap<String, Object> stringObjectHashMap) {
		return null;
	}

	@Override public HashMap<String, Object> filterFriendshipInfo(int what,
														   HashMap<String, Object> stringObjectHashMap) {
		return null;
	}

	/**
	 * The three relation queries below each return null without making a request.
	 */
	@Override public HashMap<String, Object> getBilaterals(int cursor, int page, String userID) {
		return null;
	}

	@Override public HashMap<String, Object> getFollowers(int cursor, int page, String userID) {
		return null;
	}

	@Override public HashMap<String, Object> getFollowings(int cursor, int page, String userID) {
		return null;
	}

	/**
	 * Needs the stored token and appId, then gets user info from KuaishouAuthorizer as a returned
	 * map. A result of 1 means success: head, city, sex, name and bigHead are copied from the
	 * user_info map into the db under the same keys, and the whole response is passed on as action
	 * 8. Other results are reported only when the response has an error key. Parse or cast
	 * failures fall to the catch and are reported as errors.
	 */
	@Override public void userInfor(String userId) {
		try {
			String token = this.db.getToken();
			if ((TextUtils.isEmpty(token) || TextUtils.isEmpty(this.appId))
					&& this.listener != null) {
				Throwable obj = new Throwable("token or appId is null");
				this.listener.onError(this, 8, obj);
			} else {
				HashMap<String, Object> res = KuaishouAuthorizer.getInstance()
						.getUserInfo(token, this.appId);
				if (res == null && this.listener != null) {
					Throwable result = new Throwable("request userinfo is error return null");
					this.listener.onError(this, 8, result);
				} else {
					// result may hold a number or a string; String.valueOf followed by parseInt
					// accepts both, so 1 and "1" both become 1.
					int result1 = Integer.parseInt(String.valueOf(res.get("result")));
					if (result1 == 1) {
						HashMap head = (HashMap) res.get("user_info");
						String userID = String.valueOf(head.get("head"));
						String city = String.valueOf(head.get("city"));
						String sex = String.valueOf(head.get("sex"));
						String name = String.valueOf(head.get("name"));
						String bigHead = String.valueOf(head.get("bigHead"));
						this.db.put("head", userID);
						this.db.put("city", city);
						this.db.put("sex", sex);
						this.db.put("name", name);
						this.db.put("bigHead", bigHead);
						if (this.listener != null) {
							this.listener.onComplete(this, 8, res);
						}
					} else if (res.containsKey("error")) {
						String error_msg = String.valueOf(res.get("error_msg"));
						String error = String.valueOf(res.get("error"));
						String error_code = String.valueOf(res.get("result"));
						if (this.listener != null) {
							Throwable throwable = new Throwable(
									"error_code: " + error_code + " error: " + error
											+ " error_msg: " + error_msg);
							this.listener.onError(this, 8, throwable);
						}
					}
				}
			}
		} catch (Throwable t) {
			SSDKLog.getInstance().w(t);
			if (this.listener != null) {
				this.listener.onError(this, 8, t);
			}
		}

	}

	/**
	 * Static bridge that lets the anonymous auth callback call afterRegister on the platform.
	 */
	public static void notifyAfterRegister(Kuaishou plat, int action,
										   Object res) {
		plat.afterRegister(action, res);
	}

	@Override public boolean hasShareCallback() {
		return false;
	}

	/**
	 * All five db accessors return the same PlatformDb; the names only mark which field the auth
	 * callback stores.
	 */
	public static PlatformDb getDbForToken(Kuaishou platform) {
		return platform.db;
	}

	public static PlatformDb getDbForOpenId(Kuaishou platform) {
		return platform.db;
	}

	public static PlatformDb getDbForTokenType(Kuaishou platform) {
		return platform.db;
	}

	public static PlatformDb getDbForExpiresIn(Kuaishou platform) {
		return platform.db;
	}

	public static PlatformDb getDbForRefreshToken(Kuaishou platform) {
		return platform.db;
	}

	/**
	 * Every listener accessor from here down returns the same inherited listener, so the
	 * get...Listener null checks and the get...Notifier calls act on one object.
	 */
	public static PlatformActionListener getAuthErrorListener(Kuaishou platform) {
		return platform.listener;
	}

	public static PlatformActionListener getAuthErrorNotifier(Kuaishou platform) {
		return platform.listener;
	}

	public static PlatformActionListener getAuthCancelListener(Kuaishou platform) {
		return platform.listener;
	}

	public static PlatformActionListener getAuthCancelNotifier(Kuaishou platform) {
		return platform.listener;
	}

	public static PlatformActionListener getShareSuccessListener(Kuaishou platform) {
		return platform.listener;
	}

	/**
	 * Returns the platform set by doShare; it is null until doShare takes the ShareApi path.
	 */
	public static Platform getSharePlatform(Kuaishou kuaishou) {
		return kuaishou.sharePlatform;
	}

	public static PlatformActionListener getShareSuccessNotifier(Kuaishou platform) {
		return platform.listener;
	}

	public static PlatformActionListener getShareCancelListener(Kuaishou platform) {
		return platform.listener;
	}

	public static PlatformActionListener getShareCancelNotifier(Kuaishou platform) {
		return platform.listener;
	}

	public static PlatformActionListener getShareErrorListener(Kuaishou platform) {
		return platform.listener;
	}

	public static PlatformActionListener getShareErrorNotifier(Kuaishou platform) {
		return platform.listener;
	}
}
