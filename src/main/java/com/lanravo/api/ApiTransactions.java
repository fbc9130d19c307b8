package com.lanravo.api;

import javax.inject.Inject;

/**
 * The REST client of the payment endpoint: ApiCommon set up with the transaction client type.
 */
public class ApiTransactions extends ApiCommon {

    @Inject
    ApiTransactions() {
    }

    public void init() {
        apiSetup(TRANSACTION_CLIENT_TYPE);
        initPref();
    }

    public void refreshAuth() {
        checkAuth();
        refreshHeaders();
        refreshOAuthHeaders();
    }

    public void refreshServerUrl() {
        apiSetup(TRANSACTION_CLIENT_TYPE);
    }
}
