/*
 * Reads app data from internal storage, the no-backup directory, APK assets and raw or XML
 * resources, and schedules remote updates of local files through a job, an alarm or an immediate
 * service start. The inject call must run first, since it fills the context, scheduler, alarm
 * manager and XML helper fields that every other path uses. Update calls record observers by
 * update id in mObservers, build one shared service intent in getUpdateIntent and hand it to the
 * chosen runner; onFileUpdateResult later drains the observers for that id. Read paths return an
 * empty string on IOException rather than throwing.
 */
package com.lanravo.storage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.util.BundleUtils;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.XmlParseHelper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The {@link LanravoAssetManager} implementation for the Lanravo Android SDK.
 */
public class LanravoAssetManagerImpl implements LanravoAssetManager {
  /**
   * Delay before a pre-Lollipop update alarm fires: half an hour, 1,800,000 ms of elapsed realtime
   * after scheduling.
   */
  private static final long FILE_UPDATE_DELAY_MILLIS = AlarmManager.INTERVAL_HALF_HOUR;

  /**
   * Longest wait for the Lollipop job: 60 * 60 * 1000 = 3,600,000 ms, after which the job runs
   * even if its idle condition has not been met.
   */
  private static final long FILE_UPDATE_OVERRIDE_DEADLINE_MILLIS = 60 * 60 * 1000;

  private static final String ASSETS_SCHEME = "assets://";

  /**
   * Static, so ids from getFileUpdateId stay the same across instances for the life of the
   * process; entries are never removed.
   */
  private static final Map<String, Integer> FILE_UPDATE_IDS = new HashMap<>();

  /**
   * Extra keys written by getUpdateIntent, plus LAZY, the value pre-Lollipop alarms store under
   * TYPE; package-private so other classes in this package can read the same keys.
   */
  static final String REQUEST_CODE = "REQUEST_CODE", URL = "URL", PATH = "PATH", BACKUP = "BACKUP",
      TYPE = "TYPE", LAZY = "LAZY", OTA_PACKAGE_TYPE = "OTA_PACKAGE_TYPE";

  /**
   * Observers waiting on each update id; several may share one id and are kept in the order added
   * until onFileUpdateResult clears that id.
   */
  private SparseArray<List<FileUpdateObserver>> mObservers = new SparseArray<>();

  /**
   * Testing-only Builder for LanravoAssetManagerImpl dependencies
   */
  @VisibleForTesting LanravoAssetManager.Component mAssetManagerComponent;

  /**
   * May be null when the system has no alarm service; lazyUpdatePreLollipop then drops the update.
   */
  @Inject @Nullable AlarmManager mAlarmManager;

  @Inject Context mContext;
  @Inject @NonNull IJobScheduler mJobScheduler;
  @Inject @NonNull XmlParseHelper mXmlParseHelper;

  @Override public void inject(LanravoApplicationDelegate.AppComponent parentComponent,
      final LanravoAssetManager lanravoAssetManager) {
    // Builds the asset manager subcomponent from the parent graph, then fills this object's
    // @Inject fields; the other methods read mContext or the scheduler, so none of them works
    // before this has run.
    mAssetManagerComponent = parentComponent.assetManagerBuilder()
        .lanravoAssetManager(lanravoAssetManager)
        .managerModule(new LanravoAssetManager.ManagerModule())
        .build();
    mAssetManagerComponent.inject(this);
  }

  /**
   * Names starting with / are used as given and others resolve under the app files directory; a
   * missing or unreadable directory makes listFiles return null, which becomes an empty array, so
   * the result is never null.
   */
  @NonNull @Override public String[] getDirectoryFileNames(String dirName) {
    File storageDir;
    if (dirName.startsWith("/")) {
      storageDir = new File(dirName);
    } else {
      storageDir = new File(mContext.getFilesDir(), dirName);
    }
    File[] files = storageDir.listFiles();
    if (files == null) {
      return new String[0];
    } else {
      String[] names = new String[files.length];
      for (int i = 0; i < names.length; i++) {
        names[i] = files[i].getName();
      }
      return names;
    }
  }

  @Override public boolean deleteLocalFile(String fileName) {
    // existsLocalFile looks in the files directory and, on API 21+, the no-backup directory; false
    // there means there is nothing to delete.
    if (!existsLocalFile(fileName)) return false;

    final File f = fileName.startsWith("/") ? new File(fileName)
        : new File(mContext.getFilesDir(), fileName);
    // The files-directory copy is deleted first and the no-backup copy is tried only when that one
    // is absent, so at most one file is removed per call.
    if (f.exists()) {
      return f.delete();
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      final File f2 = new File(mContext.getNoBackupFilesDir(), fileName);
      return f2.delete();
    }
    return false;
  }

  @Override public int getFileUpdateId(String filePath) {
    // Ids are handed out 1, 2, 3 in order of first request: asking for a.json then b.json gives 1
    // and 2, and asking for a.json again gives 1.
    if (!FILE_UPDATE_IDS.containsKey(filePath)) {
      FILE_UPDATE_IDS.put(filePath, FILE_UPDATE_IDS.size() + 1);
    }
    return FILE_UPDATE_IDS.get(filePath);
  }

  @Override public void updateLocalFile(int id, @Nullable String url, @Nullable String filePath,
      @Nullable FileUpdateObserver observer, OtaPackageType packageType) {
    // Defaults the backup flag to true.
    updateLocalFile(id, url, filePath, observer, true, packageType);
  }

  @Override public void updateLocalFile(int id, @Nullable String url, @Nullable String filePath,
      @Nullable FileUpdateObserver observer, boolean cleanBackup, OtaPackageType packageType) {
    // A null url or path is logged and ignored; no observer is stored, so it is never called for
    // this request.
    if (url == null || filePath == null) {
      ContraUtils.log(TAG, "e", String.format(Locale.getDefault(),
          "(%s) updateLocalFile failed with invalid file path (url: %s, path: %s)", "FILE_UPDATE",
          url, filePath));
      return;
    }

    // The observer is recorded before scheduling so that a result reported through
    // onFileUpdateResult can find it.
    storeUpdateObserver(id, observer);

    // JobScheduler exists only from API 21, so older devices fall back to an alarm.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      lazyUpdateLollipop(id, url, filePath, cleanBackup, packageType);
    } else {
      lazyUpdatePreLollipop(id, url, filePath, cleanBackup, packageType);
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  private void lazyUpdateLollipop(int id, String url, String filePath, boolean cleanBackup,
      OtaPackageType packageType) {
    final ComponentName serviceName =
        new ComponentName(mContext, FileUpdate.UpdateJobService.class);
    // The job reuses the service intent's extras, converted to a PersistableBundle because JobInfo
    // accepts only that type; unlike the alarm path, no TYPE=LAZY extra is added.
    Bundle bundle = getUpdateIntent(id, url, filePath, cleanBackup, packageType).getExtras();
    PersistableBundle persistableBundle = BundleUtils.toPersistable(bundle);
    // The update id doubles as the job id, so scheduling the same id again replaces the pending
    // job; the job waits for any network and an idle device, or for the deadline.
    JobInfo.Builder builder =
        new JobInfo.Builder(id, serviceName).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setOverrideDeadline(FILE_UPDATE_OVERRIDE_DEADLINE_MILLIS)
            .setRequiresDeviceIdle(true)
            .setExtras(persistableBundle);
    mJobScheduler.schedule(builder.build());
  }

  private void lazyUpdatePreLollipop(int id, String url, String filePath, boolean cleanBackup,
      OtaPackageType packageType) {
    // Without an alarm service the update is dropped, while the observer stored earlier stays
    // registered.
    if (mAlarmManager == null) {
      return;
    }

    final long triggerAt = SystemClock.elapsedRealtime() + FILE_UPDATE_DELAY_MILLIS;
    final Intent updateIntent = getUpdateIntent(id, url, filePath, cleanBackup, packageType);
    updateIntent.putExtra(TYPE, LAZY);
    // Using the update id as request code with FLAG_UPDATE_CURRENT makes a later call for the same
    // id reuse this pending intent with fresh extras, and an alarm set for the same PendingIntent
    // replaces the earlier one.
    final PendingIntent update =
        PendingIntent.getService(mContext, id, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    // ELAPSED_REALTIME does not wake the device, so the update can run later than triggerAt while
    // the device sleeps.
    mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME, triggerAt, update);
  }

  @Override public void forceUpdateLocalFile(int id, @Nullable String url, @Nullable String filePath,
      @Nullable FileUpdateObserver observer, OtaPackageType packageType) {
    forceUpdateLocalFile(id, url, filePath, observer, true, packageType);
  }

  @Override
  public void forceUpdateLocalFile(int id, @Nullable String url, @Nullable String filePath,
      @Nullable FileUpdateObserver observer, boolean cleanBackup, OtaPackageType packageType) {
    if (url == null || filePath == null) {
      ContraUtils.log(TAG, "e", String.format(Locale.getDefault(),
          "(%s) forceUpdateLocalFile failed with invalid file path (url: %s, path: %s)", "FILE_UPDATE",
          url, filePath));
      return;
    }
    storeUpdateObserver(id, observer);
    // Starts the update service at once with no network or idle condition, even if the file
    // already exists.
    mContext.startService(getUpdateIntent(id, url, filePath, cleanBackup, packageType));
  }

  private void storeUpdateObserver(int id, @Nullable FileUpdateObserver observer) {
    if (observer == null) return;

    // A Context observer is rejected because the list would hold it until a result arrives, which
    // can outlive an activity.
    if (observer instanceof Context) {
      throw new IllegalArgumentException(
          "Unable to report Long-Running Task result to Context. " + "This is a memory leak.");
    }

    // SparseArray.get returns null for an unknown id, so a new list is made; put runs either way
    // and simply rewrites an existing list.
    List<FileUpdateObserver> observers = mObservers.get(id);
    if (observers == null) {
      observers = new ArrayList<>();
    }
    observers.add(observer);
    mObservers.put(id, observers);
  }

  @Override public void onFileUpdateResult(int id, Integer result) {
    // Observers are called in the order stored and then the whole id is removed, so each observer
    // hears at most one result; a result for an id with no observers is ignored.
    List<FileUpdateObserver> observers = mObservers.get(id);
    if (observers == null || observers.size() == 0) {
      return;
    }
    for (FileUpdateObserver observer : observers) {
      observer.onUpdateResult(id, result);
    }
    mObservers.remove(id);
  }

  @Override public boolean existsLocalFile(@NonNull String filePath) {
    if (filePath.startsWith(ASSETS_SCHEME)) {
      final String fileName = filePath.substring(ASSETS_SCHEME.length());
      try {
        final String[] assets = mContext.getResources().getAssets().list("");
        return Arrays.asList(assets).contains(fileName);
      } catch (IOException e) {
        e.printStackTrace();
      }
      return false;
    } else {
      File fileFromFilesDir;
      // The files directory is checked before the no-backup directory, the reverse of the order in
      // getFileAbsolutePath and getLocalFileDataString.
      if (filePath.startsWith("/")) {
        fileFromFilesDir = new File(filePath);
      } else {
        fileFromFilesDir = new File(mContext.getFilesDir(), filePath);
      }
      final boolean doesFileExist = fileFromFilesDir.exists();
      if (doesFileExist) {
        return true;
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        File fileFromNoBackupFilesDir = new File(mContext.getNoBackupFilesDir(), filePath);
        return fileFromNoBackupFilesDir.exists();
      } else {
        return false;
      }
    }
  }

  @Override public boolean isMinimumFileSize(@NonNull String filePath, int minBytes) {
    File fileFromFilesDir;
    if (filePath.startsWith("/")) {
      fileFromFilesDir = new File(filePath);
    } else {
      fileFromFilesDir = new File(mContext.getFilesDir(), filePath);
    }

    if (fileFromFilesDir.exists()) {
      // The test is strictly greater: a 100-byte file with minBytes 100 gives false, and a
      // 101-byte file gives true.
      return fileFromFilesDir.length() > minBytes;
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      final File f = new File(mContext.getNoBackupFilesDir(), filePath);
      if (f.exists()) {
        return f.length() > minBytes;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  @NonNull @Override public String getFileAbsolutePath(String filePath) {
    File file = null;
    // A copy in the no-backup directory wins when present; otherwise the path resolves as in the
    // other methods whether or not the file exists, so a path is always returned.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      final File notBacked = new File(mContext.getNoBackupFilesDir(), filePath);
      if (notBacked.exists()) {
        file = notBacked;
      }
    }
    if (file == null) {
      if (filePath.startsWith("/")) {
        file = new File(filePath);
      } else {
        file = new File(mContext.getFilesDir(), filePath);
      }
    }
    return file.getAbsolutePath();
  }

  /**
   * 내부 저장/assets 파일 스트링 데이터 반환
   */
  @NonNull @Override public String getLocalFileDataString(@NonNull String filePath) {
    // Asset load
    if (filePath.startsWith(ASSETS_SCHEME)) {
      final String fileName = filePath.substring(ASSETS_SCHEME.length());
      return getAssetDataString(fileName);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // On API 21+ a copy in the no-backup directory is preferred; a name missing everywhere ends
      // in getFileDataString, whose FileNotFoundException is caught and turned into an empty
      // string.
      File notBackedUpFile = new File(mContext.getNoBackupFilesDir(), filePath);
      if (notBackedUpFile.exists()) {
        return getFileDataString(notBackedUpFile.getAbsolutePath(), true);
      }
    }
    // Internal Storage load
    if (filePath.startsWith("/")) {
      return getFileDataString(filePath, true);
    } else {
      return getFileDataString(filePath);
    }
  }

  @NonNull @Override public String getResourceFileDataString(int resId) {
    return getResourceDataString(resId);
  }

  @Nullable @Override
  public <T extends XmlParseHelper.XmlParsable> T getResourceFileData(int resId,
      Class<T> clazz) throws XmlPullParserException, InstantiationException, IllegalAccessException, IOException {
    // Parsing exceptions reach the caller here, unlike the string readers, which catch IOException
    // and return an empty string.
    XmlResourceParser parser = mContext.getResources().getXml(resId);
    return mXmlParseHelper.parse(parser, clazz);
  }

  @NonNull private String getAssetDataString(@NonNull String fileName) {
    final AssetManager assets = mContext.getResources().getAssets();
    BufferedReader reader = null;
    try {
      // If assets.open throws, reader is still null and close absorbs the resulting
      // NullPointerException before the empty string is returned.
      final InputStreamReader streamReader = new InputStreamReader(assets.open(fileName));
      reader = new BufferedReader(streamReader);
      return getDataString(reader);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      close(reader);
    }
    return "";
  }

  @NonNull private String getFileDataString(@NonNull String filePath) {
    return getFileDataString(filePath, false);
  }

  /**
   * absolutePath true uses filePath as given; false resolves it under the files directory.
   */
  @NonNull private String getFileDataString(String filePath, boolean absolutePath) {
    final File file;
    if (absolutePath) {
      file = new File(filePath);
    } else {
      file = new File(mContext.getFilesDir(), filePath);
    }
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(file));
      return getDataString(reader);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      close(reader);
    }
    return "";
  }

  /**
   * Reads a res/raw resource by id; an unknown id throws Resources.NotFoundException, a runtime
   * exception that the IOException catch below does not handle.
   */
  @NonNull private String getResourceDataString(int resId) {
    final Resources resources = mContext.getResources();
    BufferedReader reader = null;
    try {
      InputStreamReader streamReader = new InputStreamReader(resources.openRawResource(resId));
      reader = new BufferedReader(streamReader);
      return getDataString(reader);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      close(reader);
    }
    return "";
  }

  /**
   * Joins lines with \n and drops line terminators, so a final newline is lost: "a\nb\n" gives
   * "a\nb", and an empty file gives an empty string.
   */
  @NonNull private static String getDataString(BufferedReader reader) throws IOException {
    final StringBuilder stringBuilder = new StringBuilder();
    String line;
    while ((line = reader.readLine()) != null) {
      if (stringBuilder.length() > 0) {
        stringBuilder.append("\n");
      }
      stringBuilder.append(line);
    }
    return stringBuilder.toString();
  }

  /**
   * Takes null: the NullPointerException from a reader that never opened is caught along with
   * close failures and only printed.
   */
  private void close(Closeable closeable) {
    try {
      closeable.close();
    } catch (NullPointerException | IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the explicit service intent shared by all update paths; wipeOld is stored under BACKUP
   * and the package type as its enum name string.
   */
  @VisibleForTesting @NonNull
  Intent getUpdateIntent(int requestCode, @NonNull String url, @NonNull String filePath,
      boolean wipeOld, OtaPackageType packageType) {
    final Intent updateIntent = new Intent(mContext, FileUpdate.UpdateService.class);
    updateIntent.putExtra(REQUEST_CODE, requestCode);
    updateIntent.putExtra(URL, url);
    updateIntent.putExtra(PATH, filePath);
    updateIntent.putExtra(BACKUP, wipeOld);
    updateIntent.putExtra(OTA_PACKAGE_TYPE, packageType.name());
    return updateIntent;
  }

  /**
   * Holds only its theme subcomponent; inject builds it from the parent graph with a new
   * ThemeManager module and then injects this object.
   */
  public static class ThemeManagerImpl implements ThemeManager {
    @VisibleForTesting
    ThemeManager.Component mThemeComponent;

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent parentComponent,
        final ThemeManager lanravoAssetManager) {
      mThemeComponent = parentComponent.themeBuilder()
          .themeManager(lanravoAssetManager)
          .managerModule(new ManagerModule())
          .build();
      mThemeComponent.inject(this);
    }
  }
}
