package com.lanravo.api;

import android.support.v4.app.FragmentActivity;

import com.lanravo.LanravoApplicationDelegate;

import dagger.BindsInstance;
import dagger.Subcomponent;

/**
 * The SDK's REST client: the Retrofit APIs and the login calls. ApiClientImpl takes the bodies
 * from ApiCommon.
 */
public interface ApiClient extends LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, ApiClient> {

    void init();

    void refreshAuth();

    void refreshServerUrl();

    ApiTransactions transactions();

    UserApi user();

    LanravoApi api();

    OAuthApi oauth();

    void login(String username, String password, LanravoCallback callback);

    void createUserAndLogIn(LanravoCallback callback, FragmentActivity activity);

    /**
     * Subcomponent that injects ApiClientImpl; the builder binds the client instance itself.
     */
    @Subcomponent(modules = {ClientModule.class})
    interface Component {
        void inject(ApiClientImpl client);

        @Subcomponent.Builder
        interface Builder {
            @BindsInstance
            Builder apiClient(ApiClient apiClient);
            Builder clientModule(ClientModule clientModule);
            Component build();
        }
    }

    @dagger.Module
    class ClientModule {
        public ClientModule() {}
    }
}
