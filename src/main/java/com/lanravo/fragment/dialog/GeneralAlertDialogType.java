package com.lanravo.fragment.dialog;

import android.support.annotation.StringRes;

import com.lanravo.R;

/**
 * Kinds of error GeneralAlertDialog shows: its message and which of its buttons appear.
 */
public enum GeneralAlertDialogType {
    /**
     * The server could not be reached. Retry is offered beside Cancel.
     */
    HTTP_CONNECTION_ERROR(R.string.skz_http_connection_error, true, false);

    @StringRes
    private final int mErrorMessage;
    private final boolean mShowCancel;
    private final boolean mShowOk;

    GeneralAlertDialogType(@StringRes int aErrorMessage, boolean aShowCancel, boolean aShowOk) {
        mErrorMessage = aErrorMessage;
        mShowCancel = aShowCancel;
        mShowOk = aShowOk;
    }

    @StringRes
    public int getErrorMessage() {
        return mErrorMessage;
    }

    public boolean isShowCancel() {
        return mShowCancel;
    }

    public boolean isShowOk() {
        return mShowOk;
    }
}
