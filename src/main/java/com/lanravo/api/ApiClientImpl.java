/*
 * Main API client: it builds its Dagger subcomponent, runs the default-type setup from ApiCommon
 * and hands out a transactions client on request.
 */
package com.lanravo.api;

import com.lanravo.LanravoApplicationDelegate;

import javax.inject.Inject;

public class ApiClientImpl extends ApiCommon implements ApiClient {

    private Component mApiClientComponent;

    @Inject
    ApiTransactions mApiTransactions;

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent parentComponent, ApiClient apiClient) {
        mApiClientComponent = parentComponent.apiClientBuilder()
            .apiClient(apiClient)
            .clientModule(new ClientModule())
            .build();
        // Fills mApiTransactions and the inherited context, device and location fields; init reads
        // these, so this must run first.
        mApiClientComponent.inject(this);
    }

    @Override
    public void init() {
        apiSetup(DEFAULT_CLIENT_TYPE);
        // Must follow apiSetup, which sets the preferences object that initPref uses.
        initPref();
    }

    @Override
    public void refreshAuth() {
        checkAuth();
        refreshHeaders();
        refreshOAuthHeaders();
    }

    @Override
    public void refreshServerUrl() {
        apiSetup(DEFAULT_CLIENT_TYPE);
    }

    @Override
    public ApiTransactions transactions() {
        // Runs on every call, so the one injected transactions object is re-initialized and has
        // its auth refreshed before each use.
        mApiTransactions.init();
        mApiTransactions.refreshAuth();
        return mApiTransactions;
    }
}
