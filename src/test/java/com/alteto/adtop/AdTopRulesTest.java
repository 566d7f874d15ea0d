/*
 * Pins down smaller behaviours the ad SDK relies on, starting from AdTopTestBase's reset state:
 * what ThirdSdkInit does when the plug-in adapter throws or is not an adapter, how AdIdKeeperImpl
 * finds code ids in each ad type's JSON, AdError's fallback messages, AdTopSlot's builder, and
 * which adapter classes are bundled.
 */
package com.alteto.adtop;

import com.alteto.adtop.adapter.DefaultAdapterClasses;
import com.alteto.adtop.adapter.csj.CsjAdapter;
import com.alteto.adtop.api.AdTopConfig;
import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.err.AdError;
import com.alteto.adtop.core.AdIdKeeperImpl;
import com.alteto.adtop.core.Globals;
import com.alteto.adtop.core.ServerAdParams;
import com.alteto.adtop.core.ThirdSdkInit;
import com.alteto.adtop.core.utils.PreferenceHelper;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the ad jobs rest on. */
public class AdTopRulesTest extends AdTopTestBase {

    @Test
    public void anAdapterWhoseInitThrowsLeavesInitFailed() throws Exception {
        // The plug-in adapter is CsjAdapter, but the config has no csj part for its init.
        pluginProperties().setProperty("class_name", CsjAdapter.class.getName());
        // The cached params give init something to start the adapter with, so the failure comes
        // from the adapter's own init.
        PreferenceHelper.setStringValue(app, PreferenceHelper.KEY_PARAMS_JSON, "{\"adAppId\":\"a\"}");
        initSdk(new AdTopConfig());
        assertEquals(ThirdSdkInit.InitState.INIT_FAILED, ThirdSdkInit.INIT_STATE);
        // A failed init leaves no adapter in Globals.
        assertNull(Globals.getiAdapter());
    }

    @Test
    public void aPluginClassThatIsNoAdapterFallsBackToCsj() throws Exception {
        // String loads fine but is no adapter, so init has to fall back to the bundled CsjAdapter.
        pluginProperties().setProperty("class_name", String.class.getName());
        initSdk(csjConfig("local_app"));
        // The state is checked only after the main looper has run its due tasks.
        idle();
        assertEquals(ThirdSdkInit.InitState.INIT_SUCCESS, ThirdSdkInit.INIT_STATE);
        assertTrue(Globals.getiAdapter() instanceof CsjAdapter);
    }

    @Test
    public void keeperLooksCodeIdsUpInEachAdTypesJson() {
        AdIdKeeperImpl keeper = AdIdKeeperImpl.getInstance();
        // With no server params set, lookups give null.
        assertNull(keeper.getBannerId("main"));
        // The arguments are splash, interstitial, reward and banner JSON, then the app id and key,
        // as the assertions read them; the banner part is not valid JSON.
        keeper.setServerAdParams(new ServerAdParams("{\"a\":\"s\"}", "{\"a\":\"i\"}",
                "{\"a\":\"v\"}", "not json", "app", "key"));
        assertEquals(Arrays.asList("s", "i", "v", "app", "key"), Arrays.asList(keeper.getSplashId("a"),
                keeper.getInterstitialId("a"), keeper.getRewardId("a"), keeper.getAppId(), keeper.getAppKey()));
        // A key missing from valid JSON gives an empty string, while unparsable JSON gives null:
        // two different kinds of miss.
        assertEquals("", keeper.getRewardId("b"));
        assertNull(keeper.getBannerId("a"));
    }

    @Test
    public void errorMessagesFallBackToTheCodesText() {
        // A non-empty message passed to create is kept; an empty one falls back to the text the
        // code maps to.
        assertEquals("mine", AdError.create(AdError.ERROR_CODE_TIME_OUT, "mine").getMsg());
        assertEquals("请求广告超时", AdError.create(AdError.ERROR_CODE_TIME_OUT, "").getMsg());
        assertEquals("初始化IAdapter异常", AdError.create(100001).getMsg());
        assertEquals("初始化Splash Adapter异常", AdError.create(100002).getMsg());
        assertEquals("ADN返回的splash view是null", AdError.create(300001).getMsg());
        // A code with no mapping gets the catch-all text.
        assertEquals("未知异常", AdError.create(42).getMsg());
    }

    @Test
    public void slotBuilderCopiesEveryValueIntoEachNewSlot() {
        AdTopSlot.ExtraData extra = new AdTopSlot.ExtraData();
        AdTopSlot.AdSlotBuilder builder = new AdTopSlot.AdSlotBuilder().setCodeId("c").setUserID("u")
                .setOrientation(AdTopSlot.ORIENTATION_LANDSCAPE).setRewardName("gold").setRewardAmount(5)
                .setExtraData(extra).setImageAdWidth(640).setImageAdHeight(960).setIsPreLoad(true)
                .setSlideIntervalTime(30).setDownloadType(AdTopSlot.DOWNLOAD_TYPE_POPUP)
                .setBannerLocation(AdTopSlot.BANNER_LOCATION_TOP);
        AdTopSlot slot = builder.build();
        // The constants are checked by value: landscape is 2, and popup download and top banner
        // location are 1 each.
        assertEquals(Arrays.asList("c", "u", 2, "gold", 5, 640, 960, true, 30, 1, 1),
                Arrays.asList(slot.getCodeId(), slot.getUserID(), slot.getOrientation(),
                        slot.getRewardName(), slot.getRewardAmount(), slot.getImageAdWidth(),
                        slot.getImageAdHeight(), slot.isPreLoad(), slot.getSlideIntervalTime(),
                        slot.getDownloadType(), slot.getBannerLocation()));
        // Each build makes a new slot, but the ExtraData reference is shared, not copied.
        AdTopSlot other = builder.build();
        assertNotSame(slot, other);
        assertSame(extra, other.getExtraData());
    }

    @Test
    public void onlyTheCsjAdapterIsBundled() {
        // Only the ADN_CHUANSHANJIA name maps to a bundled class.
        assertSame(CsjAdapter.class, DefaultAdapterClasses.getClass(DefaultAdapterClasses.ADN_CHUANSHANJIA));
        assertTrue(DefaultAdapterClasses.isThereCsj());
        assertEquals(Arrays.asList(false, false), Arrays.asList(DefaultAdapterClasses.isThere4399(),
                DefaultAdapterClasses.isThereMomoyu()));
        // An unknown ADN name maps to an empty class name, and null maps to no class.
        assertEquals("", DefaultAdapterClasses.getClassNameByAdnName("other"));
        assertNull(DefaultAdapterClasses.getClass(null));
    }
}
