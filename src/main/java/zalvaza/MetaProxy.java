/*
 * Gives the rest of the app one entry point for ad calls and forwards each one to the shared
 * MetaSDK instance. InitSDK must succeed first, because its callback sets isSDKInited. PlayVideo
 * refuses to run until that flag is set, while the banner and interstitial calls forward without
 * checking it.
 */
package zalvaza;

import android.util.Log;
import android.webkit.ValueCallback;

import org.json.JSONObject;

import zalvaza.ad.MetaSDK;

public class MetaProxy {
    public static boolean isSDKInited = false;

    public  static  final String appKey = "YOUR_APP_KEY";
    public static final int rewardedVideoId = 999000000; //激励视频
    public static final int fullScreenVideoId = 999000001;//全屏视频
    public static final int bannerId = 999000002;
    public static final int interstitialId = 999000003;//插屏

    private String TAG = "MetaProxy";

    private MetaSDK metaSDK = MetaSDK.getInstance();

    /**
     * Always requests the rewarded video (type 0) with no start-up wait. Before init succeeds it
     * returns without ever invoking callback.
     */
    public void PlayVideo(final JSONObject jsonMsg, final ValueCallback<JSONObject> callback) {
        Log.d("baoliejijia:", "MetaProxy PlayVideo");
        int type = 0;
        if(!isSDKInited){
            Log.d("baoliejijia:", "SDK未初始化");
            return;
        }

        metaSDK.PlayVideo(type, callback, 0);
    }

    public void InitSDK() {
        metaSDK.InitSDK();
    }

    public void ShowBanner(){
        metaSDK.ShowBanner();
    }

    public void HideBanner(){
        metaSDK.HideBanner();
    }

    public void ShowInsertAd(){
        metaSDK.ShowInsertAd();
    }
}
