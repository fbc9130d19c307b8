/*
 * Stand-in for React Native's ReactContext (the real engine needs native code that cannot load on
 * the JVM): an Android context wrapper holding what the engine would hold for one running React
 * application: its native modules and view managers under the names their getName() gives, and the
 * current activity (set by ReactInstanceManager.onHostResume).
 *
 * No JavaScript runs here, so this class also plays the JavaScript side:
 * - Events sent to JavaScript with
 *   getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(name, data)
 *   are kept in order, from every context: ReactContext.getEmittedEvents() returns them (each an
 *   EmittedEvent with its name and data) and ReactContext.clearEmittedEvents() empties the record.
 * - callNativeMethod(moduleName, methodName, args...) calls a registered module's @ReactMethod by
 *   the names JavaScript would use.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.Nullable;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {

    /**
     * One event emitted to JavaScript.
     */
    public static class EmittedEvent {
        public final String name;
        @Nullable
        public final Object data;

        EmittedEvent(String name, @Nullable Object data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + " " + data;
        }
    }

    private static final List<EmittedEvent> sEmittedEvents = new ArrayList<>();

    /**
     * What a context and the themed contexts made from it share.
     */
    private static class State {
        final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
        final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();
        WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);
        boolean mActive;
    }

    private final State mState;

    private final DeviceEventManagerModule.RCTDeviceEventEmitter mEventEmitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                @Override
                public void emit(String eventName, @Nullable Object data) {
                    synchronized (sEmittedEvents) {
                        sEmittedEvents.add(new EmittedEvent(eventName, data));
                    }
                }
            };

    public ReactContext(Context base) {
        super(base);
        mState = new State();
    }

    /**
     * A context on another base that shares the modules, view managers and current activity of
     * reactContext.
     */
    protected ReactContext(ReactContext reactContext, Context base) {
        super(base);
        mState = reactContext.mState;
    }

    /**
     * Registers the modules and view managers by name; from then on the context is active.
     */
    public void initialize(List<NativeModule> nativeModules, List<ViewManager> viewManagers) {
        for (NativeModule module : nativeModules) {
            mState.mNativeModules.put(module.getName(), module);
        }
        for (ViewManager viewManager : viewManagers) {
            mState.mViewManagers.put(viewManager.getName(), viewManager);
        }
        mState.mActive = true;
    }

    public boolean hasActiveCatalystInstance() {
        return mState.mActive;
    }

    public void onHostResume(@Nullable Activity activity) {
        mState.mCurrentActivity = new WeakReference<>(activity);
    }

    @Nullable
    public Activity getCurrentActivity() {
        return mState.mCurrentActivity.get();
    }

    /**
     * The registered module of that type, or null.
     */
    @Nullable
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : mState.mNativeModules.values()) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    /**
     * The module registered under that name, or null.
     */
    @Nullable
    public NativeModule getNativeModule(String moduleName) {
        return mState.mNativeModules.get(moduleName);
    }

    /**
     * The view manager registered under that name, or null.
     */
    @Nullable
    public ViewManager getViewManager(String viewManagerName) {
        return mState.mViewManagers.get(viewManagerName);
    }

    /**
     * Only the device event emitter is played here; its events are kept (see getEmittedEvents).
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName());
        }
        return jsInterface.cast(mEventEmitter);
    }

    /**
     * Calls the @ReactMethod named methodName that takes args.length arguments on the module
     * registered as moduleName, as the JavaScript side would. An exception thrown by the method is
     * thrown on (wrapped in a RuntimeException when checked).
     */
    public void callNativeMethod(String moduleName, String methodName, Object... args) {
        NativeModule module = getNativeModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Class<?> type = module.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(methodName)
                        && method.isAnnotationPresent(ReactMethod.class)
                        && method.getParameterTypes().length == args.length) {
                    method.setAccessible(true);
                    try {
                        method.invoke(
                                Modifier.isStatic(method.getModifiers()) ? null : module, args);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (InvocationTargetException e) {
                        if (e.getCause() instanceof RuntimeException) {
                            throw (RuntimeException) e.getCause();
                        }
                        if (e.getCause() instanceof Error) {
                            throw (Error) e.getCause();
                        }
                        throw new RuntimeException(e.getCause());
                    }
                    return;
                }
            }
        }
        throw new IllegalArgumentException("No @ReactMethod " + moduleName + "." + methodName
                + " taking " + args.length + " arguments");
    }

    /**
     * The events emitted to JavaScript so far, oldest first.
     */
    public static List<EmittedEvent> getEmittedEvents() {
        synchronized (sEmittedEvents) {
            return new ArrayList<>(sEmittedEvents);
        }
    }

    public static void clearEmittedEvents() {
        synchronized (sEmittedEvents) {
            sEmittedEvents.clear();
        }
    }
}
