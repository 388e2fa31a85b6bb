/*
 * Exercises RNAdobeSdkModule under Robolectric by loading a JSON configuration into the Adobe
 * Config, building the module through RNAdobeSdkPackage, and checking what the SDK writes under
 * the "ADBMobile" log tag. Each test calls a bridge method and then polls the shadow log, because
 * queued requests appear there asynchronously. setUp must override the config stream before init
 * so the SDK reads this configuration.
 */
package com.bradaza.mt.mobile.reactnative.adobesdk;

import static org.junit.Assert.*;

import android.app.Activity;
import com.adobe.mobile.Config;
import com.facebook.react.bridge.*;
import java.io.ByteArrayInputStream;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RNAdobeSdkModuleTest {

    /**
     * Written with single quotes to avoid escaping; setUp swaps them for double quotes before the
     * SDK parses it. The one PII message triggers on the userid key and puts its value into the
     * template URL's {userid}.
     */
    private static final String CONFIG = "{'analytics':{'rsids':'rs','server':'localhost'},'marketingCloud':{'org':'ABC123@AdobeOrg'},"
            + "'messages':[{'messageId':'pii','template':'pii','showRule':'always','showOffline':true,"
            + "'payload':{'templateurl':'https://localhost/pii?u={userid}'},'triggers':[{'key':'userid','matches':'ex'}]}]}";

    private ReactApplicationContext reactContext;
    private RNAdobeSdkModule module;

    @Before
    public void setUp() {
        Config.overrideConfigStream(new ByteArrayInputStream(CONFIG.replace('\'', '"').getBytes()));
        reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        module = (RNAdobeSdkModule) new RNAdobeSdkPackage().createNativeModules(reactContext).get(0);
        module.init(JavaOnlyMap.of("debug", true));
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 seconds), for ADBMobile messages containing
     * every given fragment. It fails if none appear and returns all matches so callers can count
     * them.
     */
    private static List<String> awaitLogs(String... parts) throws Exception {
        List<String> found = List.of();
        for (int i = 0; i < 100 && found.isEmpty(); i++, Thread.sleep(50)) {
            found = ShadowLog.getLogsForTag("ADBMobile").stream().map(item -> item.msg)
                    .filter(msg -> Arrays.stream(parts).allMatch(msg::contains)).toList();
        }
        assertFalse(found.isEmpty());
        return found;
    }

    @Test
    public void initSetsDebugLogging() {
        assertTrue(Config.getDebugLogging());
        module.init(JavaOnlyMap.of("debug", false));
        assertFalse(Config.getDebugLogging());
    }

    @Test
    public void trackStateQueuesPageWithContextData() throws Exception {
        module.trackState("Home", JavaOnlyMap.of("section", "news"));
        awaitLogs("Analytics - Request Queued", "pageName=Home", "section=news");
    }

    @Test
    public void trackActionQueuesAction() throws Exception {
        module.trackAction("Tap", new JavaOnlyMap());
        awaitLogs("Analytics - Request Queued", "AMACTION%3ATap");
    }

    @Test
    public void collectPIIQueuesOnlyWhenTriggerMatches() throws Exception {
        // The empty map must not queue anything, so the count of queued PII entries below must be
        // exactly one.
        module.collectPII(new JavaOnlyMap());
        module.collectPII(JavaOnlyMap.of("userid", "alice"));
        awaitLogs("PII - Request Queued", "pii?u=alice");
        assertEquals(1, awaitLogs("PII - Request Queued").size());
    }

    @Test
    public void hostResumeStartsLifecycleWithCurrentActivity() throws Exception {
        // Resuming with a real activity should produce an internal lifecycle hit; pausing
        // afterwards ends that lifecycle session.
        reactContext.onHostResume(Robolectric.setupActivity(Activity.class));
        awaitLogs("pev2=ADBINTERNAL%3ALifecycle");
        reactContext.onHostPause();
    }

    @Test
    public void getMarketingCloudIdIsSyncAndReturnsId() throws Exception {
        // Checks that the method is declared blocking-synchronous, so JavaScript gets the ID as a
        // direct return value.
        ReactMethod bridge = RNAdobeSdkModule.class.getMethod("getMarketingCloudId").getAnnotation(ReactMethod.class);
        assertTrue(bridge.isBlockingSynchronousMethod());
        String id = module.getMarketingCloudId();
        // Passing id as the message shows the actual value when the digits-only check fails.
        assertTrue(id, id.matches("[0-9]+"));
    }
}
