/*
 * Calls each of MetaProxy's ad jobs once on a fresh proxy, after app start has already run the
 * init, and prints the init flag and every callback result that the MetaAdApi stub produces.
 */
package zalvaza;

import android.webkit.ValueCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zalvaza.ad.MetaSDK;

/**
 * The start: Robolectric starts the app from its manifest, and this plays the game's scripts,
 * calling each job once and printing what comes back. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MetaProxyExample {
    @Test
    public void play() {
        ValueCallback<JSONObject> callback = result -> System.out.println("callback got " + result);
        MetaProxy proxy = new MetaProxy();
        System.out.println("SDK inited: " + MetaProxy.isSDKInited);
        proxy.ShowBanner();
        proxy.PlayVideo(new JSONObject(), callback);
        proxy.ShowInsertAd();
        // This second call comes right after the first, and MetaProxyTest expects it to be held
        // back by the 60-second interstitial wait.
        proxy.ShowInsertAd();
        // This reaches the full-screen video through MetaSDK's singleton, not the proxy.
        MetaSDK.getInstance().PlayVideo(1, callback, 30);
        proxy.HideBanner();
    }
}
