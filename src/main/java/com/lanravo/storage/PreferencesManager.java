/*
 * Declares three injectable facades over the SDK's preference stores, each paired with a Dagger
 * subcomponent, a builder and a module. An implementation passes itself to its subcomponent's
 * builder, builds the component and injects itself, after which the module supplies the store that
 * the implementation wraps. Every provider is scoped with PreferencesScope, so one built
 * subcomponent creates its store once. None of the modules binds the Context that its provider
 * needs, so that Context must come from the parent AppComponent.
 */
package com.lanravo.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;
import com.lanravo.util.GameSetting;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import javax.inject.Named;
import javax.inject.Scope;

import dagger.BindsInstance;
import dagger.Module;
import dagger.Provides;
import dagger.Subcomponent;

/**
 * The injectable faces of the SDK's preference stores: {@link DefaultManager} over the app's
 * default shared preferences, {@link LanravoManager} over {@link LanravoPreferences} and
 * {@link UserManager} over {@link LanravoUserPreferences}. Each builds its own subcomponent of the
 * app component when inject is called (see {@link PreferencesManagerImpl}).
 */
public interface PreferencesManager {

    /**
     * The app's default shared preferences, which React Native's developer support reads.
     */
    interface DefaultManager extends
            LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, DefaultManager> {

        void setDebugHttpHost(String debugRemoteHost);

        @Subcomponent(modules = DefaultManager.ManagerModule.class)
        @PreferencesScope
        interface Component {
            @Subcomponent.Builder
            interface Builder {
                @BindsInstance Builder defaultManager(DefaultManager manager);

                /**
                 * Setting the module is optional because ManagerModule has a no-argument
                 * constructor, so Dagger creates one when it is omitted.
                 */
                Builder managerModule(DefaultManager.ManagerModule module);

                Component build();
            }

            /**
             * Injects the given implementation's members from this subcomponent's bindings; these
             * are available only after this call.
             */
            void inject(PreferencesManagerImpl.DefaultManagerImpl manager);
        }

        @Module
        class ManagerModule {
            /**
             * The Default qualifier separates this SharedPreferences binding from any other, and
             * the injection site must carry the same qualifier to receive it.
             */
            @PreferencesScope
            @Provides
            @Named("Default")
            @NonNull SharedPreferences provideDefaultPreferences(Context context) {
                // Android's default preferences file is the one named after the app's package, so
                // the same file the rest of the app reads is returned.
                return PreferenceManager.getDefaultSharedPreferences(context);
            }
        }
    }

    /**
     * The SDK's global preferences ({@link LanravoPreferences}).
     */
    interface LanravoManager extends
            LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, LanravoManager> {

        boolean isProductionEnvironment();

        boolean useLocalPackager();

        String getLocalPackagerIp();

        void setOnSaveAccountScreen(boolean onSaveScreen);

        boolean isVirtualCurrencyOnly();

        boolean hasSeenFTUEPlayTabTutorial();

        boolean hasSeenFTUEMatchStreamTutorial();

        boolean hasDeniedPermission(String permission);

        void setHasDeniedPermission(String permission);

        boolean isExitAllowed();

        /**
         * The game id as a number; -1 when it is missing or not numeric.
         */
        int getGameId();

        /**
         * ETags are stored per URL: updateETag stores or replaces the tag for a URL, removeETag
         * drops it, and hasETag and getETag read it.
         */
        boolean hasETag(String url);

        String getETag(String url);

        void updateETag(String url, String eTag);

        void removeETag(String url);

        String getSetting(GameSetting setting);

        String getSetting(String setting);

        boolean isFreshInstall();

        void updateIsFreshInstall(Context context, String packageName);

        @NonNull String getEnvironmentName();

        String getOTAVersion();

        String getApplicationVersion();

        void updateSettings(SettingCell[] settings);

        @NonNull Map<String, String> getSettings();

        String getLanravoGameUrl();

        @Nullable String getLastLocation();

        void setLastLocation(String lastLocation);

        @Subcomponent(modules = LanravoManager.ManagerModule.class)
        @PreferencesScope
        interface Component {
            @Subcomponent.Builder
            interface Builder {
                /**
                 * Binds the manager that asks to be injected, in the same way DefaultManager does.
                 */
                @BindsInstance Builder lanravoManager(LanravoManager manager);

                Builder managerModule(LanravoManager.ManagerModule module);

                Component build();
            }

            void inject(PreferencesManagerImpl.LanravoManagerImpl manager);
        }

        @Module
        class ManagerModule {
            @PreferencesScope
            @Provides
            @NonNull LanravoPreferences provideLanravoPreferences(Context context) {
                // Because the provider is scoped, every injection through one component receives
                // the object that this first call returned.
                return LanravoPreferences.instance(context);
            }
        }
    }

    /**
     * The preferences of the signed-in user ({@link LanravoUserPreferences}).
     */
    interface UserManager extends
            LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, UserManager> {

        /**
         * Nullable: callers must handle the case where no user is stored, as after the preferences
         * file is cleared on logout.
         */
        @Nullable User getUser();

        void setSeenFTUE(boolean seenFTUE);

        @Subcomponent(modules = UserManager.ManagerModule.class)
        @PreferencesScope
        interface Component {
            @Subcomponent.Builder
            interface Builder {
                /**
                 * Binds the manager that asks to be injected, in the same way as the other two
                 * builders.
                 */
                @BindsInstance Builder userManager(UserManager manager);

                Builder managerModule(UserManager.ManagerModule module);

                Component build();
            }

            void inject(PreferencesManagerImpl.UserManagerImpl manager);
        }

        @Module
        class ManagerModule {
            @PreferencesScope
            @Provides
            @NonNull LanravoUserPreferences provideUserPreferences(Context context) {
                // LanravoUserPreferences.instance keeps only the first context it is given, so the
                // context passed here matters only when no instance exists yet.
                return LanravoUserPreferences.instance(context);
            }
        }
    }

    /**
     * Each preferences subcomponent keeps one store for its lifetime.
     */
    @Scope
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @interface PreferencesScope {
    }
}
