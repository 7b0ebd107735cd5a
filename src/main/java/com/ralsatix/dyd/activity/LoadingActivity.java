/*
 * Runs the splash screen: it loads server configuration and shows an optional advertising image,
 * then opens IntroductionActivity or MainActivity. onCreate either hands off to the
 * com.dianyadian.consumer package or starts the config request, and in both cases it sets up the
 * views, display options and ad. The config response and the ad image each report to mHandler as
 * CONFIG_OK and AD_OK. The shared timestamps configEndTime and adEndTime then decide when the
 * DelayThread runs startNextPage, so the ad stays up for totalTime. A network failure instead
 * shows the error view until the user reloads.
 */
package com.ralsatix.dyd.activity;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.applicationclass.Member;
import com.ralsatix.dyd.applicationclass.ServerConfig;
import com.ralsatix.dyd.applicationclass.SplashAd;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.error.ServiceErrCodeHandler;
import com.ralsatix.dyd.events.SplashAdLoadedEvent;
import com.ralsatix.dyd.func.LocationService;
import com.ralsatix.dyd.util.AnimationController;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.DeviceUtil;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.ObjectUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.PublicUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.util.XXPushMessageHandler;
import com.ralsatix.dyd.util.loadblance.MsgUtil;
import com.ralsatix.dyd.views.ErrorView;
import com.ralsatix.dyd.views.LetterSpacingTextView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 载入主页面
 *
 */
public class LoadingActivity extends BaseActivity {
  /**
   * Message codes for mHandler, sent by requestDefaultMap and displayAdImage.
   */
  private static final int CONFIG_OK = 0;
  private static final int AD_OK = 1;
  private static final int SPLASH_DISPLAY_LENGHT = 1500;
  private static final String TAG = LoadingActivity.class.getSimpleName();
  /**
   * Both injected views are bound by ButterKnife.inject in onCreate and stay null before that
   * call.
   */
  @InjectView(R.id.vg_content_root)
  ViewGroup mContentRoot;
  @InjectView(R.id.iv_splash_ad)
  ImageView mIvSplashAd;
  private ErrorView mErrorView;
  private View mContentView;
  private LetterSpacingTextView mTvInfo;

  private long mNetWorkFinishTime;
  private long mBeginTime;
  private ContentResolver resolver;

  private static final String API_GET_DEFAULT_MAP = "/Common/FGetSystemConfig";

  /**
   * Set once the first ad display starts, from either the cached ad or a freshly loaded one, so a
   * second source never restarts the image.
   */
  private boolean mIsPicLoading = false;
  private RequestQueue mQueue;
  private long startTime;
  /**
   * Wall-clock milliseconds; configEndTime and adEndTime stay 0 until their step finishes, and
   * handleMessage reads a value above 0 as done.
   */
  private long configEndTime;
  private long adEndTime;
  /**
   * Minimum time in milliseconds the ad stays on screen before the next page opens.
   */
  private long totalTime = 3000;
  /**
   * A single shared Runnable, so removeCallbacks in AD_OK can cancel a wait that CONFIG_OK posted.
   */
  private DelayThread thread = new DelayThread();
  /**
   * Created on the main thread with the default constructor, so messages from the network and
   * image callbacks are handled on that thread's looper.
   */
  private Handler mHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case CONFIG_OK:
          XXLog.d(TAG, "配置加载OK");
          configEndTime = System.currentTimeMillis();
          if ((adEndTime > 0)) {
            XXLog.d(TAG, "广告图加载出来了");
            // Example: the ad appeared at 1000 ms and config finished at 2200 ms, so the ad has
            // shown for 1200 ms and the next page waits 3000 − 1200 = 1800 ms; had config finished
            // at 4500 ms, the page would open at once.
            if (configEndTime - adEndTime >= totalTime) {
              XXLog.d(TAG, "广告图已经展示3s以上了");
              startNextPage();
            } else {
              XXLog.d(TAG, "广告还没展示3s，展示剩余时间" + (totalTime - (configEndTime - adEndTime)));
              mHandler.postDelayed(thread, totalTime - (configEndTime - adEndTime));
            }
          } else {
            XXLog.d(TAG, "图片还没有加载出来，再给3s钟加载时间，如果还没加载出来就不管了");
            // With no ad yet the page opens after 3000 ms; an ad that loads sooner triggers AD_OK,
            // which replaces this wait.
            mHandler.postDelayed(thread, 3000);
          }
          break;
        case AD_OK:
          XXLog.d(TAG, "广告图加载OK");
          // Config is already done, so the pending 3000 ms wait is cancelled and the ad gets a
          // full totalTime before the next page opens. Once that wait has opened it (the activity
          // is finishing), a late ad opens nothing.
          if (configEndTime > 0 && !isFinishing()) {
            mHandler.removeCallbacks(thread);
            new Handler().postDelayed(new DelayThread(), totalTime);
            XXLog.d(TAG, "广告图加载出来了，展示2s后进入下一页");
          }
          // Recorded even when no wait is posted, so a later CONFIG_OK can count how long the ad
          // has already been shown.
          adEndTime = System.currentTimeMillis();
          break;
      }
      super.handleMessage(msg);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.setContentView(R.layout.a_loading);
    startTime = System.currentTimeMillis();
    // Binds mContentRoot and mIvSplashAd; it runs after setContentView because it looks the views
    // up in the layout just set.
    ButterKnife.inject(this);
    boolean isTestIn = getResources().getBoolean(R.bool.is_test_in);
    com.dianyadian.lib.base.logger.XXLog.d(TAG, "is_test_in: "+isTestIn);
    // Points at this same activity class inside the com.dianyadian.consumer package.
    Intent v2FinalIntent = getV2FinalIntent();
    // Running as com.dianyadian.consumer: if com.brivevel.dyd.shz.activity is also installed and
    // no member is stored yet, its member record is copied over before config loads.
    if (isCurrentVersion("com.dianyadian.consumer")){
      if (hasInstallVersion("com.brivevel.dyd.shz.activity")) {
        Member member = PreferenceUtil.getMemberInfo();
        if (ObjectUtil.isNull(member)) {
          copyOldMemberInfo();
        }
      }
      requestDefaultMap();
    } else if (hasNewerVersion()) {
      startActivity(v2FinalIntent);
      finish();
    } else {
      requestDefaultMap();
    }
    XXLog.i(TAG, "packageName:" + getPackageName());
    mErrorView = (ErrorView) findViewById(R.id.error_view);
    mContentView = findViewById(R.id.iv_splash);
    mErrorView.setErrorType(ErrorView.ErrorType.NETWORK);
    mTvInfo = (LetterSpacingTextView) findViewById(R.id.tv_loading_txt);
    mTvInfo.setLetterSpacing(getResources().getDimension(R.dimen.spacing_loading_txt));

    // Reload hides the error view and repeats the config request; the network error path never
    // sends CONFIG_OK, so this button is the only way forward after a failure.
    mErrorView.setReloadListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showContentView();
        requestDefaultMap();
      }
    });

    // The second argument is true for test builds or when the device is on Wi-Fi.
    StatisticsUtil.startService(this, isTestApp() || PublicUtil.isOnWifi(this));
    // The options must exist before try2ShowSplashAd, which may display the cached ad with them.
    initDisplayOptions();
    try2ShowSplashAd();
  }

  /**
   * Reads the first row of the member provider and builds a Member by reflection, skipping columns
   * with no matching declared field; any exception is caught and printed.
   */
  private void copyOldMemberInfo() {
    try {
    resolver = getContentResolver();
    Uri uri = Uri.parse("content://com.brivevel.dyd.shz.activity.upgrade.provider/member");
    Cursor cursor = resolver.query(uri, null, null, null, null);
    if (cursor != null) {
      if (!(cursor.moveToNext())) {
        XXLog.d(TAG, "Cursor.moveToNext() no data");
      }
      // Copy each column whose name matches a Member field
      Field[] declareFields = Member.class.getDeclaredFields();
      String[] columns = new String[declareFields.length];
      for (int i = 0; i < columns.length; i++) {
        columns[i] = declareFields[i].getName();
      }
      Member member = new Member();
      int index;
      for (int i = 0; i < columns.length; i++) {
        String columnName = columns[i];
        index = cursor.getColumnIndex(columnName);
        if (index < 0) {
          continue;
        }
        Field field = declareFields[i];
        Class<?> type = field.getType();
        // Only int fields get a numeric read; every other field type is set from getString.
        Object value = (type == int.class) ? cursor.getInt(index) : cursor.getString(index);
        field.setAccessible(true);
        // setAccessible lets private Member fields be written.
        field.set(member, value);
      }
      XXLog.d(TAG ,member.toString());
      PreferenceUtil.saveMemberInfo(member);
      cursor.close();
    }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private boolean isTestApp() {
    return PublicUtil.isTestApp(this);
  }

  private DisplayImageOptions mAdOptions;

  /**
   * Ad images are cached on disk but not in memory, and are decoded as RGB_565 with integer
   * subsampling, which keeps the full-screen bitmap small.
   */
  void initDisplayOptions() {
    mAdOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.anchor_main_pos_empty)
        .showImageForEmptyUri(R.drawable.anchor_main_pos_empty)
        .resetViewBeforeLoading(true)
        .cacheInMemory(false)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .build();
  }

  /**
   * Shows the cached ad only if its time window covers now and no ad display has started; in every
   * case it then asks DydApplication.loadSplashAd to fetch a fresh ad.
   */
  void try2ShowSplashAd() {
    SplashAd splashAd = PreferenceUtil.getCachedSplashAd();
    if (splashAd != null) {
      if (splashAd.shouldShowCurrentTime()) {
        if (!mIsPicLoading) {
          mIsPicLoading = true;
          displayAdImage(splashAd.getAdImageUrl());
        }
      } else {
        XXLog.w(TAG, "There is a ad while should not show at this time");
      }
    } else {
      XXLog.w(TAG, "There is no cached splash add");
    }

    DydApplication.loadSplashAd();
  }

  private Intent getV2FinalIntent() {
    Intent intent = new Intent();
    ComponentName componentName = new ComponentName("com.dianyadian.consumer", this.getClass().getCanonicalName());
    intent.setComponent(componentName);
    return intent;
  }

  /**
   * 是否已经安装最新版本Apk
   */
  private boolean hasNewerVersion() {
    // Returns false when already running as com.dianyadian.consumer, so that package never
    // redirects to itself.
    if (!"com.dianyadian.consumer".equals(getPackageName())) {
      List<ApplicationInfo> installedApplications = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

      for (ApplicationInfo info : installedApplications) {
        if (info.packageName.equals("com.dianyadian.consumer")) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Scans the installed applications for an exact package name match.
   */
  private boolean hasInstallVersion(String packageName) {
    List<ApplicationInfo> installedApplications = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
    boolean flag = false;
    for (ApplicationInfo info : installedApplications) {
      if (!flag && info.packageName.equals(packageName)) {
        flag = true;
        break;
      }
    }
    return flag;
  }

  private boolean isCurrentVersion(String packageName) {
    return packageName.equals(getPackageName());
  }

  private void showErrorView() {
    mErrorView.setVisibility(View.VISIBLE);
    mContentRoot.setVisibility(View.GONE);
  }

  private void showContentView() {
    mContentRoot.setVisibility(View.VISIBLE);
    mErrorView.setVisibility(View.GONE);
  }

  private void gotoNextPage() {
  }

  private void startNextPage() {
    // A differing version means this version has not run before, so the introduction opens: a
    // current version of 12 against a stored 11 opens IntroductionActivity, while equal values
    // open MainActivity.
    boolean isFirstUsedCurrVersion = PublicUtil.getCurrentAppVersion(this) != PreferenceUtil.getLastRunVersion();
    Intent mainIntent;

    if (isFirstUsedCurrVersion) {
      mainIntent = new Intent(LoadingActivity.this, IntroductionActivity.class);
    } else {
      mainIntent = new Intent(LoadingActivity.this, MainActivity.class);
    }

    startActivity(mainIntent);
    LoadingActivity.this.finish();
  }

  /**
   * A Runnable posted to a handler, not a thread; running it opens the next page.
   */
  class DelayThread implements Runnable {

    @Override
    public void run() {

      LoadingActivity.this.startNextPage();

    }

  }

  @Override
  public void onBackPressed() {
    // Back is ignored on the splash screen
  }

  private void requestDefaultMap() {
    mBeginTime = System.currentTimeMillis();
    // One queue serves every reload and is stopped in onDestroy.
    if (mQueue == null) {
      mQueue = Volley.newRequestQueue(this);
    }
    CustomRequest request;
    Map<String, Object> params = new HashMap<String, Object>();
    // Asks for the MapUser and AndroidPhonePushType settings in one call, with the parameters
    // passed through AuthUtil.convertAuth.
    params.put("key", "MapUser,AndroidPhonePushType");
    request = new CustomRequest(API_GET_DEFAULT_MAP, AuthUtil.convertAuth(params),
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            mNetWorkFinishTime = System.currentTimeMillis();
            XXLog.d(TAG, response);
            try {
              JsonParser parser = new JsonParser();
              JsonObject jsonObject = parser.parse(response).getAsJsonObject();
              // On a success code, the ServerConfig list under the data key is appended to
              // DydApplication.sConfigs, and an empty or null list adds nothing; other codes go to
              // ServiceErrCodeHandler.
              if (ErrCode.ERR_SERVER_SUCCESS == JsonUtil.getCode(jsonObject)) {
                TypeToken<List<ServerConfig>> typeToken =
                    new TypeToken<List<ServerConfig>>() {
                    };
                Type type = typeToken.getType();
                List<ServerConfig> serverConfigs = JsonUtil.parseJson2ModelByDataKey(jsonObject, type);
                if (serverConfigs != null && !serverConfigs.isEmpty()) {
                  DydApplication.sConfigs.addAll(serverConfigs);
                }
                XXLog.d(TAG, "All server config:: " + serverConfigs);
              } else {
                JsonUtil.addApi2Json(jsonObject, API_GET_DEFAULT_MAP);
                ServiceErrCodeHandler.handleErrResponse(mContext, jsonObject);
              }
              // These three steps run for any parsed response, success or not: the map provider is
              // set from the MapUser setting (1 selects Tencent), cached hosts are refreshed and
              // push is initialised.
              LocationService.isTencentMap = DydApplication.getServerMapUser() == 1;
              MsgUtil.sendUpdateCacheHostMsg(mContext, true);
              initPushServerConfig();
            } catch (Exception e) {
              // A malformed response or a failure in any step above shows a busy toast instead.
              XXLog.e(TAG, API_GET_DEFAULT_MAP, e);
              ToastUtil.showMessage(LoadingActivity.this, R.string.tip_server_on_busy);
            } finally {
              // CONFIG_OK is sent even after an exception, so the splash always moves on once a
              // response arrives.
              Message msg = Message.obtain();
              msg.what = CONFIG_OK;
              mHandler.sendMessage(msg);
            }

          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        XXLog.e(TAG, API_GET_DEFAULT_MAP, error);
        ToastUtil.showMessage(LoadingActivity.this, R.string.tip_net_error);
        mNetWorkFinishTime = System.currentTimeMillis();
        // No CONFIG_OK is sent here, so the screen waits on the error view until reload.
        showErrorView();
      }
    });
    mQueue.add(request);
  }

  private void initPushServerConfig() {
    int pushType = DeviceUtil.getDevicePushType();
    // Mi push and Getui have their own types. PUSH_TYPE_JPUSH and any unknown value fall back to JPush.
    switch (pushType) {
      case Configuration.PUSH_TYPE_MI:
        XXLog.i(TAG, "init PUSH_TYPE_MI");
        XXPushMessageHandler.initMiPush();
        break;
      case Configuration.PUSH_TYPE_GE_TUI:
        XXPushMessageHandler.initGetuiPush();
        com.dianyadian.lib.base.logger.XXLog.d(TAG, "init PUSH_TYPE_GE_TUI");
        break;
      case Configuration.PUSH_TYPE_JPUSH:
      default:
        XXPushMessageHandler.initJPush();
        com.dianyadian.lib.base.logger.XXLog.d(TAG, "init PUSH_TYPE_JPUSH");
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Page start and end are paired in onResume and onPause under the same page title.
    StatisticsUtil.onPageStart(this, R.string.page_title_loading_page);
  }

  @Override
  public void onPause() {
    super.onPause();
    StatisticsUtil.onPageEnd(this, R.string.page_title_loading_page);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Registered only while started, so onEvent receives SplashAdLoadedEvent between onStart and
    // onStop.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  public void onEvent(SplashAdLoadedEvent event) {
    XXLog.d(TAG, "onEvent(SplashAdLoadedEvent event)");
    SplashAd splashAd = event.getSplashAd();
    // The event's ad is stored first, so a later launch can show it from cache even when this
    // launch already shows one.
    PreferenceUtil.saveSplashAd(splashAd);
    // If no display has started, the flag is set even when the ad is null, so no later event shows
    // an image either.
    if (!mIsPicLoading) {
      mIsPicLoading = true;
      if (splashAd != null) {
        displayAdImage(splashAd.getAdImageUrl());
      }
    }
  }

  private void displayAdImage(String imageUrl) {
    ImageLoader.getInstance().displayImage(imageUrl, mIvSplashAd, mAdOptions, new ImageLoadingListener() {
      @Override
      public void onLoadingStarted(String imageUri, View view) {
      }

      @Override
      public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
      }

      @Override
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        long currentTime = System.currentTimeMillis();
        // Holds the ad back until at least 1000 ms after onCreate: loaded at 400 ms, it sleeps 600
        // ms; loaded at 1500 ms, it shows at once. The sleep blocks the thread running this
        // callback.
        if (currentTime - startTime < 1000) {
          SystemClock.sleep(1000 - (currentTime - startTime));
        }
        mIvSplashAd.setImageBitmap(loadedImage);
        // Fades the ad in over 500 ms with no start delay; AD_OK then starts the display timing.
        AnimationController.fadeIn(mIvSplashAd, 500, 0);

        Message msg = Message.obtain();
        msg.what = AD_OK;
        mHandler.sendMessage(msg);
      }

      @Override
      public void onLoadingCancelled(String imageUri, View view) {
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mQueue != null) {
      // Stops the queue's dispatchers so requests still queued are no longer processed after the
      // activity is destroyed.
      mQueue.stop();
    }
    // Assumes the ad view holds a BitmapDrawable. Once the ad is shown (AD_OK set adEndTime), its
    // bitmap is recycled here because the ad is not kept in the memory cache. Before that the view
    // holds the loading placeholder, whose bitmap the app's resources share.
    BitmapDrawable drawable = (BitmapDrawable) mIvSplashAd.getDrawable();
    if (adEndTime > 0 && drawable != null && drawable.getBitmap() != null) {
      drawable.getBitmap().recycle();
    }
  }
}
