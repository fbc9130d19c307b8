/*
 * Lets a signed-in user change their password. The user enters the current and new passwords,
 * neither of which accepts space characters. Update sends both in a UserPatch to
 * UserApi.updateUser for the stored user while a progress modal is shown. On success the callback
 * stores the new password through AccountAuthController, closes both dialogs and shows a
 * confirmation. On failure it only closes the progress modal and logs.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.User;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

import retrofit.Callback;
import retrofit.LanravoError;

public class UpdatePasswordDialog extends OverlayDialogFragment
{
  private EditText mCurrentPassword;
  private EditText mUpdatedPassword;
  private LanravoUserPreferences mPrefs;
  private UserApi mUserApi;
  private AccountAuthController authController;

  public UpdatePasswordDialog()
  {
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    mPrefs = LanravoUserPreferences.instance(activity);
    mUserApi = LanravoApplicationDelegate.getApiClient().user();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    authController = AccountAuthController.getInstance(getContext());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);

    View view = inflater.inflate(R.layout.fragment_update_password, container, false);
    mCurrentPassword = (EditText) byId(view, R.id.current_password);
    mUpdatedPassword = (EditText) byId(view, R.id.updated_password);

    Button mUpdate = (Button) byId(view, R.id.Update_Button);
    Button mCancel = (Button) byId(view, R.id.Cancel_Button);

    mCancel.setOnClickListener(v -> dismiss());

    mUpdate.setOnClickListener(new View.OnClickListener() {
      // The manager is captured once, when onCreateView builds this listener, and is the one the
      // progress modal is shown on.
      final FragmentManager fragmentManager = getFragmentManager();
      @Override public void onClick(View aView) {
        // If either field is empty the click does nothing and shows no message.
        if (isValidString(mUpdatedPassword) && isValidString(mCurrentPassword)) {

          UserApi.UserPatch userPatch = new UserApi.UserPatch();
          userPatch.password = mUpdatedPassword.getText().toString();
          userPatch.old_password = mCurrentPassword.getText().toString();

          ProgressModalDialog.show(fragmentManager);

          // The id comes from the user object held in preferences, so a stored user must exist by
          // the time Update is pressed.
          mUserApi.updateUser(mPrefs.getUser().getId(), userPatch, getUpdateUserCallback());
        }
      }
    });

    // If any character in the inserted range is a Unicode space separator, returning "" drops the
    // whole insertion; null keeps it as typed. Example: pasting "ab c" inserts nothing.
    InputFilter filter = new InputFilter()
    {
      @Override
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
          if (Character.isSpaceChar(source.charAt(i))) {
            return "";
          }
        }
        return null;
      }
    };

    mCurrentPassword.setFilters(new InputFilter[]{filter});
    mUpdatedPassword.setFilters(new InputFilter[]{filter});

    return view;
  }

  /**
   * Returns true only for a non-null field whose text is non-null and at least one character long.
   */
  private Boolean isValidString(EditText check)
  {
    boolean isValid = false;
    if (check != null) {
      Editable checkText = check.getText();
      if (checkText != null) {
        String checkString = checkText.toString();
        if (checkString != null && checkString.length() > 0) {
          isValid = true;
        }
      }
    }
    return isValid;
  }

  /**
   * The activity and fragment manager are read when the callback is built, which happens at click
   * time.
   */
  private Callback<User> getUpdateUserCallback()
  {
    FragmentActivity activity = getActivity();
    final FragmentManager fragmentManager = getFragmentManager();
    return new LanravoCallback<User>(activity)
    {
      @Override
      public void success(User user) {
        // The new password is read from the field again when the reply arrives, not taken from the
        // patch that was sent.
        authController.updateAccountPassword(user.getUsername(), mUpdatedPassword.getText().toString());
        // The reply may come after the app went to the background and its state was saved.
        ProgressModalDialog.dismissAllowStateLoss(fragmentManager);
        UpdatePasswordDialog.this.dismissAllowingStateLoss();
        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_updated_password, false, true, false);
        dialog.show(fragmentManager);
      }

      @Override
      public void failure(LanravoError error) {
        // The password dialog stays open, so the user can edit the fields and try again.
        ProgressModalDialog.dismissAllowStateLoss(fragmentManager);
        ContraUtils.log("UpdatePasswordDialog", "e", "Error on submit updated password: " + error.getMessage());
      }
    };
  }
}
