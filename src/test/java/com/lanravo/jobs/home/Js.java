package com.lanravo.jobs.home;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.example.Host;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Plays the JavaScript side of the home screen: calls the native modules and reads what they send back. */
final class Js {
    static ReactContext ctx() {
        return LanravoApplicationDelegate.getReactController().getReactInstanceManager().getCurrentReactContext();
    }

    /** Calls module.method(args..., callback or promise) and runs until it answers; the callback's arguments. */
    static Object[] call(String module, String method, Object... args) {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = (Callback) answer::set;
        ctx().callNativeMethod(module, method, all);
        Host.runUntil(() -> answer.get() != null, 60000);
        return answer.get();
    }

    static Object promise(String module, String method, Object... args) {
        AtomicReference<Object> answer = new AtomicReference<>();
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = new Promise() {
            @Override public void resolve(Object value) { answer.set(value); }
            @Override public void reject(String message) { answer.set("rejected: " + message); }
        };
        ctx().callNativeMethod(module, method, all);
        Host.runUntil(() -> answer.get() != null, 60000);
        return answer.get();
    }

    /** The data of each event of that name emitted to JavaScript so far. */
    static List<Object> events(String name) {
        List<Object> data = new ArrayList<>();
        for (ReactContext.EmittedEvent event : ReactContext.getEmittedEvents()) {
            if (event.name.equals(name)) {
                data.add(event.data);
            }
        }
        return data;
    }

    /** The "result" attribute of each analytics event of that type the SDK recorded. */
    static List<String> tracked(String type) {
        List<String> results = new ArrayList<>();
        try {
            Object trackManager = LanravoApplicationDelegate.getCognitoTrackManager();
            Field field = trackManager.getClass().getDeclaredField("mMobileAnalyticsManager");
            field.setAccessible(true);
            for (AnalyticsEvent event : ((MobileAnalyticsManager) field.get(trackManager)).getEventClient().getRecordedEvents()) {
                if (event.getEventType().equals(type)) {
                    results.add(event.getAttribute("result"));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return results;
    }
}
