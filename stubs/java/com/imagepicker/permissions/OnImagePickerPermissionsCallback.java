/*
 * Stand-in for react-native-image-picker's OnImagePickerPermissionsCallback (React Native cannot
 * load on the JVM, so neither can this package): the activity that passes permission results to the
 * picker's listener.
 */
package com.imagepicker.permissions;

import com.facebook.react.modules.core.PermissionListener;

public interface OnImagePickerPermissionsCallback {
    void setPermissionListener(PermissionListener listener);
}
