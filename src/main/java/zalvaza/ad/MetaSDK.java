/*
 * Wraps MetaAdApi calls for banner, interstitial and video ads, and throttles them with timestamps
 * and a counter held in one shared instance. InitSDK registers with the SDK and, on success,
 * records the start time and sets MetaProxy.isSDKInited. Later show calls read the timestamps that
 * earlier ad callbacks wrote. Video outcomes reach the caller's ValueCallback as a JSON object
 * whose result is 1 for a reward, 0 for a skip and -1 for a failed show.
 */
package zalvaza.ad;

import android.util.Log;
import android.webkit.ValueCallback;

import com.meta.android.mpg.cm.MetaAdApi;
import com.meta.android.mpg.cm.api.IAdCallback;
import com.meta.android.mpg.cm.api.InitCallback;

import org.json.JSONException;
import org.json.JSONObject;

import zalvaza.MainApplication;
import zalvaza.MetaProxy;

public class MetaSDK {
    /**
     * All times are epoch milliseconds from System.currentTimeMillis. A value of 0 means the event
     * has not happened yet, so a 60-second gap measured from it is always long past.
     */
    private long initSdkTime = 0L; //记录sdk初始化的时间
    private long lastFullVideoTime = 0L; //记录上一次播放全屏视频的时间
    private long lastShowInsertTime = 0L;//记录上次播放插屏广告的时间
    private long lastCloseBannerTime = 0L;//记录上一次关闭banner的时间
    /**
     * Counts banner closes reported through onAdClose. Nothing shown resets it, so after five
     * closes banners stop for the lifetime of this instance.
     */
    private int closeBannerCount = 0; //记录手动关闭banner的次数

    private static MetaSDK instance;
    /**
     * Creates the shared instance lazily on the first call, which MetaProxy's field initializer
     * makes.
     */
    public static MetaSDK getInstance(){
        if(instance == null){
            instance = new MetaSDK();
        }
        return instance;
    }

    public void InitSDK(){
        Log.d("zalvaza_app_print", "MetaSDK initSDK");

        // Only the success branch sets initSdkTime and isSDKInited. On failure both stay unset, so
        // MetaProxy.PlayVideo keeps returning early and full-screen timing still measures from 0.
        MetaAdApi.get().init(MainApplication.appInstance, MetaProxy.appKey, new InitCallback() {
            @Override
            public void onInitSuccess() {
                Log.d("zalvaza_app_print", "233SDK初始化成功");
                initSdkTime = System.currentTimeMillis();
                MetaProxy.isSDKInited = true;
            }

            @Override
            public void onInitFailed(int errorCode, String errorMsg) {
                Log.d("zalvaza_app_print", "233SDK初始化失败，i="+errorCode+"  s="+errorMsg);
            }
        });
    }

    public void ShowBanner(){
        Log.d("zalvaza_app_print", "MetaSDK ShowBanner："+ MetaProxy.bannerId);
        // Two gates must both pass: fewer than five closes so far, and at least 60 s since the
        // last close. Example: a close at t and a call at t+45 s gives 45000 < 60000, so nothing
        // is shown.
        if(closeBannerCount >= 5){
            Log.d("zalvaza_app_print","手动关闭banner的次数已达5次，不再展示banner");
            return;
        }
        if(System.currentTimeMillis() - lastCloseBannerTime < 60 * 1000){
            Log.d("zalvaza_app_print","距离上一次手动关闭banner不足60秒");
            return;
        }

        //显示广告
        Log.d("zalvaza_app", "22222222222");

        MetaAdApi.get().showBannerAd(MetaProxy.bannerId, new IAdCallback() {
            @Override
            public void onAdShow() {
                Log.d("zalvaza_app_print", "MetaSDK banner展示成功");
            }

            @Override
            public void onAdShowFailed(int errorCode, String errorMsg) {
                Log.d("zalvaza_app_print", "MetaSDK banner展示失败:"+errorCode + ","+errorMsg);
            }

            @Override
            public void onAdClick() {
                Log.d("zalvaza_app_print", "MetaSDK banner点击");
            }

            @Override
            public void onAdClose() {
                // Both gates in ShowBanner read the values written here.
                lastCloseBannerTime = System.currentTimeMillis();
                closeBannerCount = closeBannerCount + 1;
                Log.d("zalvaza_app_print", "MetaSDK banner手动关闭,更新时间戳:"+lastCloseBannerTime+"  手动关闭次数为："+closeBannerCount);
            }
        });
    }

    public void HideBanner(){
        Log.d("zalvaza_app_print", "MetaSDK HideBanner");
        // Calls showBannerAd with position 0 rather than bannerId and ignores every callback.
        MetaAdApi.get().showBannerAd(0, new IAdCallback() {
            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdShowFailed(int errorCode, String errorMsg) {

            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onAdClose() {

            }
        });

    }

    public void ShowInsertAd(){
        Log.d("zalvaza_app_print", "MetaSDK ShowInsertAd");
        // The cooldown starts only when an interstitial actually shows, because lastShowInsertTime
        // is written in onAdShow. A failed show leaves it unchanged, so the next call may retry at
        // once.
        if(System.currentTimeMillis() - lastShowInsertTime < 60 * 1000){
            Log.d("zalvaza_app_print", "插屏时间间隔未到");
            return;
        }
        MetaAdApi.get().showInterstitialAd(MetaProxy.interstitialId, new IAdCallback() {
            @Override
            public void onAdShow() {
                lastShowInsertTime = System.currentTimeMillis();
                Log.d("zalvaza_app_print", "MetaSDK 插屏展示成功,更新时间戳："+lastShowInsertTime);
            }

            @Override
            public void onAdShowFailed(int errorCode, String errorMsg) {
                Log.d("zalvaza_app_print", "MetaSDK 插屏展示失败"+errorCode+" "+errorMsg);
            }

            @Override
            public void onAdClick() {
                Log.d("zalvaza_app_print", "MetaSDK 插屏点击");
            }

            @Override
            public void onAdClose() {
                Log.d("zalvaza_app_print", "MetaSDK 插屏关闭");
            }
        });
    }

    public void PlayVideo (int type, final ValueCallback<JSONObject> callback, int adShowExpect){
        Log.d("zalvaza_app_print", "MetaSDK PlayVideo");
        // Type 1 selects the full-screen position and adds the waits below. Any other type plays
        // the rewarded video with no wait.
        int adPos = MetaProxy.rewardedVideoId;
        if(type == 1){
            adPos = MetaProxy.fullScreenVideoId;
            Log.d("zalvaza_app_print", "当前启动时间："+(System.currentTimeMillis() - initSdkTime)/1000);

            // adShowExpect is in seconds. Example: with 30 and init 10 s ago, 10000 < 30000, so
            // the method returns without invoking callback. With 0, neither check can block unless
            // the clock moved backwards.
            if(System.currentTimeMillis() - initSdkTime < 1000 * adShowExpect){
                Log.d("zalvaza_app_print", "全屏视频-距离游戏启动不足"+adShowExpect+"秒");
                return;
            }

            Log.d("zalvaza_app_print", "距离上次播放全屏视频时间："+(System.currentTimeMillis() - lastFullVideoTime)/1000);

            if(System.currentTimeMillis() - lastFullVideoTime < 1000 * adShowExpect){
                Log.d("zalvaza_app_print", "全屏视频-距离上次播放全屏视频不足"+adShowExpect+"秒");
                return;
            }

        }
        Log.d("zalvaza_app_print", "adPos:"+adPos);
        MetaAdApi.get().showVideoAd(adPos, new IAdCallback.IVideoIAdCallback() {
            @Override
            public void onAdClickSkip() {
                Log.d("zalvaza_app_print", "onVideoShowSkip");
                if (callback != null) {
                    JSONObject jsonResult = new JSONObject();
                    try {
                        // 0 tells the caller the video was skipped and no reward is due.
                        jsonResult.put("result", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onReceiveValue(jsonResult);
                }
            }

            @Override
            public void onAdReward() {
                Log.d("zalvaza_app_print", "onVideoReward");
                if (callback != null) {
                    JSONObject jsonResult = new JSONObject();
                    try {
                        jsonResult.put("result", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onReceiveValue(jsonResult);
                }

            }

            @Override
            public void onAdClose(Boolean isRewardValid) {
                // Written when any video closes, rewarded ones included, so a rewarded video also
                // delays the next full-screen one.
                lastFullVideoTime =  System.currentTimeMillis();
                Log.d("zalvaza_app_print", "onVideoClose" +lastFullVideoTime);
            }

            @Override
            public void onAdShow() {
                Log.d("zalvaza_app_print", "onVideoShow");
            }

            @Override
            public void onAdShowFailed(int errorCode, String errorMsg) {
                Log.d("zalvaza_app_print", "视频播放失败："+errorCode+","+errorMsg);
                // The -1 result is built regardless of callback but is delivered only when
                // callback is non-null, as with the 0 and 1 results.
                JSONObject jsonResult = new JSONObject();
                try {
                    jsonResult.put("result", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onReceiveValue(jsonResult);
                }

                // These two messages only produce extra log lines; the caller has already received
                // -1 above.
                if ("uninitialized verification".equals(errorMsg)) {
                    Log.d("zalvaza_app_print", "uninitialized verification");
                } else if ("version not support".equals(errorMsg)) {
                    Log.d("zalvaza_app_print", "version not support");
                }
            }

            @Override
            public void onAdClose() {
                Log.d("zalvaza_app_print", "onVideoClose");
            }

            @Override
            public void onAdClick() {

            }
        });
    }

}
