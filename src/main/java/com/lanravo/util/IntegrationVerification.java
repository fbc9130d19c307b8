/*
 * Checks at initialization that the host app is wired correctly. The game activity named in the
 * manifest must descend from a class in a com.lanravo. package, and on API 23 and later the app's
 * fullBackupContent rules must exclude the "ota" file. verify runs the activity check first and
 * reports its failure through the listener. The backup-rule check runs only after that passes, and
 * it fails by throwing. The injected Context and LanravoAssetManager must be set before verify is
 * called.
 */
package com.lanravo.util;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;

import com.lanravo.LanravoControlCenter;
import com.lanravo.model.FullBackupContent;
import com.lanravo.storage.LanravoAssetManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParserException;

@Singleton
public class IntegrationVerification {

    /**
     * Domain passed together with the path "ota" to the include and exclude lookups.
     */
    private static final String FILE = "file";

    @Inject Context mContext;
    @Inject LanravoAssetManager mAssetManager;

    @Inject IntegrationVerification() {
    }

    /**
     * A missing or non-Lanravo game activity is reported through listener.onError and returns
     * false. The manifest check runs only after that passes, and it signals failure by throwing.
     */
    public boolean verify(LanravoControlCenter.InitializationListener listener) {
        if (!verifyActivity(listener)) {
            return false;
        }
        verifyManifest();
        return true;
    }

    private boolean verifyActivity(LanravoControlCenter.InitializationListener listener) {
        return verifyIsLanravoActivity(listener);
    }

    private boolean verifyIsLanravoActivity(LanravoControlCenter.InitializationListener listener) {
        Class<?> activity = null;
        try {
            // Any exception from looking up the class name or loading the class is printed and
            // leaves activity null, which leads to the error below.
            activity = Class.forName(GameUtils.getGameActivityClassName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (activity == null) {
            listener.onError("Integration Error:\nLanravo game activity cannot be found in application's manifest file");
            return false;
        }

        Class<?> parentClass = activity.getSuperclass();
        // Walks up the class chain, starting with the game activity itself, and stops at
        // android.app.Activity or the root. Any class in a com.lanravo. package along the way
        // passes.
        while(parentClass != null && !activity.getName().equals("android.app.Activity")) {
            if (activity.getName().startsWith("com.lanravo.")) {
                return true;
            }

            activity = parentClass;
            parentClass= activity.getSuperclass();
        }

        // activity now holds the class the walk stopped on, and its simple name fills the message.
        String msg = String.format(
                Locale.getDefault(),
                "Integration Error:\nThe %s class must inherit from LanravoActivity or LanravoNativeActivity instead of Activity",
                activity.getSimpleName());
        listener.onError(msg);
        return false;
    }

    private void verifyManifest() {
        verifyBackupRules();
    }

    private void verifyBackupRules() {
        // Below API 23 the check is skipped without reading the field.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        try {
            // The field is read by reflection from the app's ApplicationInfo, and its int value is
            // used as the resource id of the backup rules XML.
            Class<?> cls = Class.forName("android.content.pm.ApplicationInfo");
            Field declaredField = cls.getDeclaredField("fullBackupContent");
            int resId = declaredField.getInt(mContext.getApplicationInfo());
            FullBackupContent fullBackupContent = mAssetManager.getResourceFileData(resId, FullBackupContent.class);
            if(!verifyFullBackupContent(fullBackupContent)) {
                // RuntimeException is not in the catch list below, so it escapes verify to its
                // caller.
                throw new RuntimeException("Integration Error: Please follow the minimum Auto Backup rules matching res/xml/backup_rules.xml in your fullBackupContent file");
            }
        }  catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | InstantiationException | IOException | XmlPullParserException e) {
            // Reflection, parsing and I/O failures are only printed, so the check counts as
            // passed.
            e.printStackTrace();
        }
    }

    private boolean verifyFullBackupContent(@Nullable FullBackupContent fullBackupContent) {

        // When there are no parsed rules, the check passes.
        if (fullBackupContent == null)
            return true;

        // The "ota" file path must be excluded from backup and never included.
        if ((fullBackupContent.getIncludes().contains(FILE, "ota") ||
                !fullBackupContent.getExcludes().contains(FILE, "ota")))
            return false;

        return true;
    }
}
