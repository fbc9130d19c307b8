/*
 * Supplies Cognito identity ids and tokens for the analytics credentials by asking the app's API
 * client for the signed-in user's identity. identityId and token come from the base class;
 * getIdentityId and getToken fill them when they are null. refresh clears the token, fetches again
 * and passes both values to update. With no signed-in user the fetch does nothing, so refresh then
 * returns null.
 */
package com.lanravo.tracking;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.model.CognitoIdentity;
import com.lanravo.storage.LanravoUserPreferences;

/**
 * Extension of AWSAbstractCognitoDeveloperIdentityProvider.
 */
public class LanravoIdentityProvider extends AWSAbstractCognitoDeveloperIdentityProvider {
    // Developer provider name.
    private static final String developerProvider = "lanravo";

    /**
     * Stored so that getIdentityPoolId returns the pool id given to the constructor.
     */
    private String identityPoolId;
    private AsyncTask task;
    private Context context;
    /**
     * The first identity from the most recent fetch that returned a non-null array.
     */
    private CognitoIdentity cognitoIdentity;

    public LanravoIdentityProvider(Context context, String accountId, String identityPoolId, Regions region) {
        super(accountId, identityPoolId, region);
        this.context = context;
        this.identityPoolId = identityPoolId;
    }

    @Override
    public String getProviderName() {
        return developerProvider;
    }

    /**
     * Retrieves a fresh token from the backend.
     */
    @Override public String refresh() {
        // Override the existing token
        setToken(null);
        fetchUserCredentials();
        // update receives the values as they stand after the fetch, which includes a null token
        // when no user is signed in.
        update(identityId, token);
        return token;
    }

    private void fetchUserCredentials() {
        // With no signed-in user there is nothing to fetch, and identityId and token keep their
        // values. Only the first identity is used, so an empty array throws.
        if (LanravoUserPreferences.instance(context).getUser() == null) {
            return;
        }
        CognitoIdentity[] userIdentity = LanravoApplicationDelegate
                .getApiClient()
                .user()
                .getUserIdentity(LanravoUserPreferences
                        .instance(context)
                        .getUser()
                        .getId());

        // A null result leaves identityId, token and cognitoIdentity unchanged.
        if (userIdentity != null) {
            cognitoIdentity = userIdentity[0];
            identityId = cognitoIdentity.getId();
            token = cognitoIdentity.getToken();
        }
    }

    @Override
    public String getIdentityId() {
        // Each call retries the fetch while the value is still null, for example before any user
        // has signed in.
        if (identityId == null) {
            fetchUserCredentials();
        }
        return identityId;
    }

    @Override
    public String getToken() {
        if (token == null) {
            fetchUserCredentials();
        }
        return token;
    }

    @Override
    public String getIdentityPoolId() {
        return identityPoolId;
    }
}
