/*
 * Checks MetaProxy and MetaSDK against the stub ad SDK by spying on MetaAdApi's singleton and
 * recording each callback's result field. The waits are driven by Robolectric's shadow clock,
 * never by sleeping. setUp and tearDown must bracket each test, because the static mock, MetaSDK's
 * singleton and the init flag would otherwise leak into the next one.
 */
package zalvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import android.webkit.ValueCallback;

import com.meta.android.mpg.cm.MetaAdApi;
import com.meta.android.mpg.cm.api.IAdCallback;
import com.meta.android.mpg.cm.api.InitCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import zalvaza.ad.MetaSDK;

/** Robolectric starts the app from its manifest; the calls reach the ad SDK's stand-in through a spy. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "zalvaza")
public class MetaProxyTest {
    private final MetaProxy proxy = new MetaProxy();
    private final List<Integer> results = new ArrayList<>();
    /**
     * optInt reads a missing result field as 0.
     */
    private final ValueCallback<JSONObject> callback = json -> results.add(json.optInt("result"));
    private MockedStatic<MetaAdApi> sdk;
    private MetaAdApi api;

    @Before
    public void setUp() {
        // The real singleton is spied before get() is mocked, since the mocked get() returns null
        // by default. The spy copies the stub's fields, so the inited flag set at app start
        // carries over.
        api = spy(MetaAdApi.get());
        sdk = mockStatic(MetaAdApi.class);
        sdk.when(MetaAdApi::get).thenReturn(api);
        // Starts ten minutes past app start, so the wait that begins at init has run out before
        // the first show.
        advance(600);
    }

    @After
    public void tearDown() throws Exception {
        // Closes the static mock, which stays registered on this thread and would make the next
        // mockStatic fail.
        sdk.close();
        // Clears MetaSDK's private static singleton so the next test gets a fresh one.
        Field instance = MetaSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MetaProxy.isSDKInited = false;
    }

    private static void advance(int seconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
    }

    private void answerVideo(Consumer<IAdCallback.IVideoIAdCallback> viewer) {
        // Lets viewer drive the video callback (argument 1) instead of the stub's watched-to-end
        // path.
        doAnswer(call -> {
            viewer.accept(call.getArgument(1));
            return null;
        }).when(api).showVideoAd(any(Integer.class), any());
    }

    @Test
    public void startInitsTheSdk() {
        // Robolectric ran MainApplication.onCreate when it built the app for this test.
        assertSame(RuntimeEnvironment.getApplication(), MainApplication.appInstance);
        assertTrue(MetaProxy.isSDKInited);
    }

    @Test
    public void failedInitLeavesTheSdkUninited() {
        MetaProxy.isSDKInited = false;
        // InitCallback is init's third argument (index 2).
        doAnswer(call -> {
            call.<InitCallback>getArgument(2).onInitFailed(1, "failed");
            return null;
        }).when(api).init(any(), any(), any());
        proxy.InitSDK();
        assertFalse(MetaProxy.isSDKInited);
    }

    @Test
    public void rewardedVideoGivesResult1() {
        // The stub shows, rewards and closes the video, which MetaProxy reports as result 1.
        proxy.PlayVideo(new JSONObject(), callback);
        verify(api).showVideoAd(eq(MetaProxy.rewardedVideoId), any());
        assertEquals(List.of(1), results);
    }

    @Test
    public void rewardedVideoGivesResult0OnSkipAndMinus1OnFailure() {
        answerVideo(IAdCallback.IVideoIAdCallback::onAdClickSkip);
        proxy.PlayVideo(new JSONObject(), callback);
        answerVideo(viewer -> viewer.onAdShowFailed(-1, "uninitialized verification"));
        proxy.PlayVideo(new JSONObject(), callback);
        assertEquals(List.of(0, -1), results);
    }

    @Test
    public void rewardedVideoBeforeInitNeverCallsBack() {
        // With the flag cleared, PlayVideo never reaches the SDK, so the callback never fires.
        MetaProxy.isSDKInited = false;
        proxy.PlayVideo(new JSONObject(), callback);
        verify(api, never()).showVideoAd(any(Integer.class), any());
        assertTrue(results.isEmpty());
    }

    @Test
    public void fullScreenVideoPlays() {
        MetaSDK.getInstance().PlayVideo(1, callback, 30);
        verify(api).showVideoAd(eq(MetaProxy.fullScreenVideoId), any());
    }

    @Test
    public void fullScreenVideoWaitsAfterInitAndAfterEachClose() {
        // Init happens at 0 s, and at 29 s nothing shows. At 30 s the first video shows; its close
        // restarts the wait, so the second call at 30 s is held. At 60 s the rewarded video's
        // close restarts the wait again, so that call is held too. At 90 s the second video shows,
        // which makes two.
        proxy.InitSDK();
        advance(29);
        MetaSDK.getInstance().PlayVideo(1, callback, 30);
        verify(api, never()).showVideoAd(eq(MetaProxy.fullScreenVideoId), any());
        advance(1);
        MetaSDK.getInstance().PlayVideo(1, callback, 30);
        MetaSDK.getInstance().PlayVideo(1, callback, 30);
        advance(30);
        proxy.PlayVideo(new JSONObject(), callback);
        MetaSDK.getInstance().PlayVideo(1, callback, 30);
        advance(30);
        MetaSDK.getInstance().PlayVideo(1, callback, 30);
        verify(api, times(2)).showVideoAd(eq(MetaProxy.fullScreenVideoId), any());
    }

    @Test
    public void bannerShows() {
        proxy.ShowBanner();
        verify(api).showBannerAd(eq(MetaProxy.bannerId), any());
    }

    @Test
    public void bannerWaitsAMinuteAfterACloseAndStopsAfterFive() {
        ArgumentCaptor<IAdCallback> shown = ArgumentCaptor.forClass(IAdCallback.class);
        // Each round shows the banner, closes it, tries again 59 s later and is refused, then
        // moves 1 s on, so the next show lands exactly 60 s after the close.
        for (int closes = 0; closes < 5; closes++) {
            proxy.ShowBanner();
            verify(api, times(closes + 1)).showBannerAd(eq(MetaProxy.bannerId), shown.capture());
            shown.getValue().onAdClose();
            advance(59);
            proxy.ShowBanner();
            advance(1);
        }
        // The sixth show, 60 s after the fifth close, is refused as well, so five closes stop the
        // banner.
        proxy.ShowBanner();
        verify(api, times(5)).showBannerAd(eq(MetaProxy.bannerId), any());
    }

    @Test
    public void hideBannerPassesPosition0() {
        // HideBanner reaches the SDK as a banner show at position 0, which the stub treats as
        // taking the banner down.
        proxy.HideBanner();
        verify(api).showBannerAd(eq(0), any());
    }

    @Test
    public void interstitialShows() {
        proxy.ShowInsertAd();
        verify(api).showInterstitialAd(eq(MetaProxy.interstitialId), any());
    }

    @Test
    public void interstitialWaitsAMinuteAfterAShowButNotAfterAFailure() {
        // The first show is at 0 s and the retry at 59 s is refused. At 60 s both failing shows
        // reach the SDK, which makes three calls, because a failure starts no wait.
        proxy.ShowInsertAd();
        advance(59);
        proxy.ShowInsertAd();
        verify(api, times(1)).showInterstitialAd(eq(MetaProxy.interstitialId), any());
        advance(1);
        doAnswer(call -> {
            call.<IAdCallback>getArgument(1).onAdShowFailed(-1, "failed");
            return null;
        }).when(api).showInterstitialAd(any(Integer.class), any());
        proxy.ShowInsertAd();
        proxy.ShowInsertAd();
        verify(api, times(3)).showInterstitialAd(eq(MetaProxy.interstitialId), any());
    }
}
