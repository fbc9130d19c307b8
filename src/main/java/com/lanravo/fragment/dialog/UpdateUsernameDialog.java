/*
 * Asks for a new username and checks its length. Text from 1 to 26 characters goes to the
 * UsernameUpdateListener, and the dialog closes. Other lengths only show a toast and keep the
 * dialog open. The dialog does not save the name itself; what happens to it is up to the listener.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.storage.LanravoUserPreferences;

public class UpdateUsernameDialog extends OverlayDialogFragment {
  private EditText mEditText;
  private LanravoUserPreferences mPrefs;
  private UserApi mUserApi;
  private UsernameUpdateListener updateListener;

  public UpdateUsernameDialog() {
  }

  /**
   * The listener is a plain field, not an argument, so it has to be set again whenever the
   * fragment is recreated.
   */
  public void setUpdateListener(UsernameUpdateListener updateListener) {
    this.updateListener = updateListener;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    mPrefs = LanravoUserPreferences.instance(activity);
    mUserApi = LanravoApplicationDelegate.getApiClient().user();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    View view = inflater.inflate(R.layout.fragment_update_username, container, false);
    mEditText = (EditText) byId(view, R.id.username);

    Button confirmButton = (Button) byId(view, R.id.confirm);
    Button cancelButton = (Button) byId(view, R.id.CANCEL);

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View aView) {
        dismiss();
      }
    });

    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View aView) {

        // Length checks use the raw text without trimming: 27 or more characters give the limit
        // message, 0 gives the empty message, and 1 to 26, spaces included, are accepted, e.g. 26
        // passes.
        if (mEditText.getText().toString().length() > 26) {
          placeholderToast(getString(R.string.skz_username_length_exceed_limit));
        }
        else if (mEditText.getText().toString().length() == 0) {
          placeholderToast(getString(R.string.skz_username_length_null));
        }
        else {
          // updateListener is used without a null check, so setUpdateListener must have been
          // called before a valid confirm.
          updateListener.updateUsername(mEditText.getText().toString());
          dismiss();
        }
      }
    });

    return view;
  }

  /**
   * Implemented by whoever opens the dialog to receive the accepted username text.
   */
  public interface UsernameUpdateListener {
    void updateUsername(String username);
  }

}
