/*
 * Bridges JavaScript calls from React Native to the Adobe Mobile SDK on Android, registered under
 * the name "RNAdobeSdk". The constructor hands the SDK the application context and registers a
 * host lifecycle listener that starts lifecycle data collection on resume and pauses it on pause.
 * Bridge methods turn JavaScript maps into Java maps, then forward tracking, PII and debug-logging
 * calls to Analytics or Config.
 */
package com.bradaza.mt.mobile.reactnative.adobesdk;

import android.util.Log;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.Visitor;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.Map;

public class RNAdobeSdkModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    /**
     * Resume and pause are paired so lifecycle collection runs only while the host is in the
     * foreground; destroy does nothing.
     */
    private final LifecycleEventListener mLifecycleEventListener = new LifecycleEventListener() {
        @Override
        public void onHostResume() {
            Log.d("RESUME", "LIFECYCLE");
            Config.collectLifecycleData(getCurrentActivity());
        }

        @Override
        public void onHostPause() {
            Config.pauseCollectingLifecycleData();
        }

        @Override
        public void onHostDestroy() {

        }
    };


    public RNAdobeSdkModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Set before any bridge method can run, so later Analytics and Config calls have an
        // application context to work with.
        Config.setContext(this.reactContext.getApplicationContext());

        this.reactContext.addLifecycleEventListener(mLifecycleEventListener);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module's methods through this name.
        return "RNAdobeSdk";
    }

    @ReactMethod
    public void init(ReadableMap options) {
        // Reads the "debug" key from the options map that JavaScript passes.
        Config.setDebugLogging(options.getBoolean("debug"));
    }

    @ReactMethod
    public void trackState(String state, ReadableMap dataMap) {
        Map<String, Object> contextData = this.convertReadableMapToHashMap(dataMap);

        Log.i("RN-adobe-sdk", "####### trackState ####### " + state);
        Analytics.trackState(state, contextData);
    }

    @ReactMethod
    public void trackAction(String action, ReadableMap dataMap) {
        Map<String, Object> contextData = this.convertReadableMapToHashMap(dataMap);

        Log.i("RN-adobe-sdk", "####### trackAction ####### " + action);
        Analytics.trackAction(action, contextData);
    }

    @ReactMethod
    public void collectPII(ReadableMap dataMap) {
        Map<String, Object> contextData = this.convertReadableMapToHashMap(dataMap);

        Log.i("RN-adobe-sdk", "####### collectPII #######");
        Config.collectPII(contextData);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getMarketingCloudId() {
        Log.i("RN-adobe-sdk", "####### getMarketingCloudId #######");
        return Visitor.getMarketingCloudId();
    }

    /**
     * Shared by the three map-taking bridge methods so each hands the SDK a plain Java map instead
     * of a bridge type.
     */
    private Map<String, Object> convertReadableMapToHashMap(ReadableMap readableMap) {
        return readableMap.toHashMap();
    }

}
