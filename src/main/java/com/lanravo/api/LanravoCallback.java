/*
 * Adapts Retrofit's two-argument callbacks to the one-argument abstract methods, and on failure
 * shows at most one piece of UI through the captured FragmentManager. The failure branches are
 * checked in a fixed order: the app-disabled screen first, then the account-switch dialog, then
 * the generic alert. An earlier match suppresses the later ones. The constructors only decide
 * which of that UI is allowed.
 */
package com.lanravo.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.fragment.AppDisabledFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.SwitchAccounts;
import com.lanravo.storage.LanravoPreferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * Retrofit callback that shows the standard failure UI before handing results to the subclass. The
 * subclass's failure(LanravoError) is called on every failure path, whether or not UI was shown.
 */
public abstract class LanravoCallback<T> implements Callback<T> {
    /**
     * Null when built from a null activity, which turns failure() into a plain forward to the
     * subclass with no UI.
     */
    private final FragmentManager fragmentManager;
    private final Context applicationContext;
    private final boolean showDefaultErrorDialog;
    /**
     * Status that, together with the error name PERMISSION_DENIED, marks the app as disabled; a
     * 403 with any other name falls through to the later branches.
     */
    private final int LANRAVO_APP_BLOCK_HTTP_ERROR = 403;
    private final boolean allowSignOn;

    public LanravoCallback(Context applicationContext, FragmentManager fragmentManager,
            boolean showDefaultErrorDialog, boolean allowSignOn) {
        this.applicationContext = applicationContext;
        this.fragmentManager = fragmentManager;
        this.showDefaultErrorDialog = showDefaultErrorDialog;
        this.allowSignOn = allowSignOn;
    }

    public LanravoCallback(FragmentActivity aActivity, boolean showDefaultErrorDialog, boolean allowSignOn) {
        if (aActivity != null) {
            applicationContext = aActivity.getApplicationContext();
            fragmentManager = aActivity.getSupportFragmentManager();
        } else {
            applicationContext = null;
            fragmentManager = null;
        }
        this.showDefaultErrorDialog = showDefaultErrorDialog;
        this.allowSignOn = allowSignOn;
    }

    /**
     * Defaults to showing the generic alert and allowing the sign-on dialog.
     */
    public LanravoCallback(FragmentActivity aActivity) {
        this(aActivity, true);
    }

    public LanravoCallback(FragmentActivity aActivity, boolean showDefaultErrorDialog) {
        this(aActivity, showDefaultErrorDialog, true);
    }

    @Override
    public void success(T t, Response response) {
        // The HTTP Response is dropped, so subclasses only see the parsed body.
        success(t);
    }

    @Override
    public void failure(RetrofitError error) {
        com.lanravo.model.Error lanravoError = GeneralAlertDialog.errorFromRetrofitError(error);
        Response errorResponse = error.getResponse();

        // No transaction is started on a missing or destroyed manager; in that case no UI is
        // shown, but the subclass is still told of the failure below.
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            LanravoPreferences globalPrefs = LanravoPreferences.instance(applicationContext);

            if ((errorResponse != null && lanravoError != null) &&
                    ((errorResponse.getStatus() == LANRAVO_APP_BLOCK_HTTP_ERROR) &&
                            ("PERMISSION_DENIED".equals(lanravoError.name)))) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                transaction.add(new AppDisabledFragment(), "appDisabledFragment").commitAllowingStateLoss();
            } else if (allowSignOn && (RetrofitError.Kind.CONVERSION.equals(error.getKind())
                    || globalPrefs.getGrant() == null)) {
                // Reached when sign-on is allowed and either the body could not be converted or no
                // grant is stored; for example, a 500 while no grant is stored opens this dialog
                // rather than the alert.
                SwitchAccounts switchAccounts = new SwitchAccounts();
                switchAccounts.setExitOnCancel(true);

                // commitAllowingStateLoss lets the dialog be added after state was saved, where
                // a plain commit would throw.
                fragmentManager.beginTransaction().add(switchAccounts, "dialog").commitAllowingStateLoss();
            } else if(showDefaultErrorDialog &&
                    !LanravoApplicationDelegate.getReportScoreUtils().isPostingMatchScore()) {
                // Skipped while isPostingMatchScore() reports true.
                GeneralAlertDialog.newInstance(error).show(fragmentManager);
            }
        }

        failure(new LanravoError(error));
    }

    public abstract void success(T result);
    public abstract void failure(LanravoError error);
}
