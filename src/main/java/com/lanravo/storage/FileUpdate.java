/*
 * Downloads a file from a URL carried in a Bundle, checks it according to its package type, and
 * writes it atomically under the app's files directory. Two entry points wrap the same work.
 * UpdateJobService runs under JobScheduler, and UpdateService is a started service. Each one
 * builds an UpdateTask from its extras, runs it on the shared thread pool, and then finishes the
 * job or stops itself in onPostExecute. The task returns -1 for a bad bundle or a rejected or
 * failed write; otherwise it returns the HTTP status code. It then reports that result to the
 * asset manager when the bundle carries a request code.
 */
package com.lanravo.storage;

import android.annotation.SuppressLint;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.AtomicFile;
import android.util.Log;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.util.AdHocHttpClient;
import com.lanravo.util.SecurityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Updates a local file holding a package of type {@link OtaPackageType}. Fetches the content from a remote
 * endpoint, validates it and then stores it into a local file.
 */
class FileUpdate {

  /**
   * Static and non-final, so every UpdateTask in the process shares this client, and replacing it
   * affects all later updates.
   */
  @VisibleForTesting static AdHocHttpClient HTTP_CLIENT =
      new AdHocHttpClient(LanravoApplicationDelegate.getOkHttpClient());

  /**
   * Performs a lazy update and validation of a file from a remote endpoint as a background job,
   * so the UI is not affected.
   */
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public static class UpdateJobService extends JobService {

    /**
     * Holds only the most recent task; each onStartJob overwrites it, so onStopJob and onDestroy
     * can cancel only the latest one.
     */
    @VisibleForTesting UpdateTask mUpdateTask;

    private static final String TAG = "FILE_UPDATE.JOB";

    @SuppressLint("StaticFieldLeak")
    @Override public boolean onStartJob(final JobParameters params) {
      log(TAG, "d", "UpdateJobService: lazyUpdate received");
      // Job extras are a PersistableBundle, so they are copied into a Bundle, which is the type
      // UpdateTask reads.
      final Bundle bundle = new Bundle(params.getExtras());
      mUpdateTask = new UpdateTask(bundle, getBaseContext()) {
        @Override
        protected void onPostExecute(Integer integer) {
          super.onPostExecute(integer);
          // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so jobFinished is
          // reached only on completion; false means the job is never rescheduled, even after a
          // failed update.
          jobFinished(params, false);
        }
      };
      mUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      // Returning true tells JobScheduler that work continues on another thread until jobFinished
      // is called.
      return true;
    }

    @Override public boolean onStopJob(JobParameters params) {
      if (null != mUpdateTask) {
        mUpdateTask.cancel(true);
      }
      // Returning true asks JobScheduler to reschedule the job that was stopped.
      return true;
    }

    @Override public void onDestroy() {
      if (null != mUpdateTask) {
        mUpdateTask.cancel(true);
      }
      super.onDestroy();
    }
  }

  /**
   * Performs a lazy or forced update of a file from a remote endpoint in a background service.
   */
  public static class UpdateService extends Service {

    @VisibleForTesting UpdateTask mUpdateTask;

    private static final String TAG = "FILE_UPDATE.SERVICE";

    @SuppressLint("StaticFieldLeak")
    @Override public int onStartCommand(Intent intent, int flags, final int startId) {
      String logMessage = "forceUpdate received";
      // TYPE only changes the log text here; a missing TYPE or any value other than "LAZY" is
      // logged as a forced update.
      if (null != intent.getExtras() && "LAZY".equals(intent.getExtras().get("TYPE"))) {
        logMessage = "lazyUpdate received";
      }
      log(TAG, "d", "UpdateService: " + logMessage);
      mUpdateTask = new UpdateTask(intent.getExtras(), getBaseContext()) {
        @Override
        protected void onPostExecute(Integer integer) {
          super.onPostExecute(integer);
          // stopSelf(startId) stops the service only when startId is the most recent start, so a
          // later start still in progress keeps it alive.
          UpdateService.this.stopSelf(startId);
        }
      };
      mUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      // Not sticky: after the process is killed, the service is not recreated unless new start
      // intents are pending.
      return Service.START_NOT_STICKY;
    }

    @Nullable @Override public IBinder onBind(Intent intent) {
      return null;
    }

    @Override public void onDestroy() {
      mUpdateTask.cancel(true);
      super.onDestroy();
    }
  }

  /**
   * Downloads, validates and writes the file described by the bundle, off the main thread.
   */
  @VisibleForTesting static class UpdateTask extends AsyncTask<Void, Void, Integer> {

    private static final String RESOURCE_NOT_FOUND = "Resource not found";
    private static final String TAG = "FILE_UPDATE.UPDATE_TASK";

    Context mContext;
    @VisibleForTesting Bundle mBundle;

    UpdateTask(Bundle bundle, @NonNull Context context) {
      mBundle = bundle;
      mContext = context;
    }

    /**
     * Result is -1 when a required key is missing or not a String; otherwise it is whatever update
     * returns.
     */
    @Override protected Integer doInBackground(Void... params) {
      if (!isBundleValid()) {
        return -1;
      }

      final String url = mBundle.getString("URL");
      final String path = mBundle.getString("PATH");
      // The stored name must match an OtaPackageType constant exactly, or valueOf throws
      // IllegalArgumentException.
      final OtaPackageType packageType = OtaPackageType.valueOf(mBundle.getString("OTA_PACKAGE_TYPE"));
      log(TAG, "d",
          String.format(Locale.getDefault(), "doInBackground: url: %s, path: %s, type: %s", url, path, packageType));
      return update(url, path, packageType);
    }

    /**
     * Each of the three keys must be present and hold a String; a key with an Integer value, for
     * example, makes the bundle invalid.
     */
    private boolean isBundleValid() {
      return null != mBundle
          && mBundle.containsKey("URL")
          && mBundle.containsKey("PATH")
          && mBundle.containsKey("OTA_PACKAGE_TYPE")
          && mBundle.get("URL") instanceof String
          && mBundle.get("PATH") instanceof String
          && mBundle.get("OTA_PACKAGE_TYPE") instanceof String;
    }

    private int update(@Nullable String url, String path, final OtaPackageType packageType) {
      final Response response;
      if (null != url) {
        response = HTTP_CLIENT.get(url);
      } else {
        // A null URL still yields a Response, so the status handling and close below run on one
        // path whether or not a request was made.
        response = HTTP_CLIENT.defaultResponse(RESOURCE_NOT_FOUND);
      }
      int updateResult = handleResponse(response, path, packageType);
      // Closing after handleResponse releases the body, which handleResourceUpdate has already
      // read in full on success.
      response.close();
      return updateResult;
    }

    /**
     * Traced cases: 200 with a valid write returns 200; 200 with a rejected bundle returns -1; 304
     * returns 304 and leaves the file untouched; 404 logs an error, clears the ETag and returns
     * 404.
     */
    private int handleResponse(final Response response, String path, final OtaPackageType packageType) {
      switch (response.code()) {
        case HttpURLConnection.HTTP_OK:
          log(TAG, "d", "update: RemoteUrl Request SUCCESS: Handling Resource Update, Request: "
              + response.request().url() + " ("+ response.code() + ")");
          boolean handleSuccessful = handleResourceUpdate(response, path, packageType);
          if (!handleSuccessful) {
            return -1;
          }
          break;

        case HttpURLConnection.HTTP_NOT_MODIFIED:
          log(TAG, "d", "update: RemoteUrl Resource Not-Modified");
          break;

        default:
          handleError("Unhandled Response: " + response.code(), response);
          break;
      }
      return response.code();
    }

    private boolean handleResourceUpdate(final Response response, String path, final OtaPackageType packageType) {
      if (null == response.body()) {
        handleError("handleResourceUpdate Error: Null Response Body for " + packageType.name(), response);
        return false;
      }

      // Try-with-resources closes the manager's output stream if the write throws partway;
      // doBackup picks which parent directory the path resolves under.
      try (AtomicFileManager atomicFileManager = new AtomicFileManager(path, doBackup(), mContext)) {
        // string() reads the whole body into memory; its IOException is handled by the catch
        // below.
        final String bundleData = response.body().string();
        boolean isValidBundle = false;
        // Any package type other than these two leaves isValidBundle false, so it is rejected.
        switch (packageType) {
          case JsBundle: {
            isValidBundle = SecurityUtil.verifyJsBundleSignature(bundleData);
            break;
          }
          case Theme:
            isValidBundle = true;
            break;
        }
        // If we have a valid bundle, write to our file
        if (isValidBundle) {
          // getBytes() encodes with the platform default charset.
          atomicFileManager.updateFile(bundleData.getBytes());
        } else {
          handleError("handleResourceUpdate Error: invalid bundle " + packageType.name(), response);
          return false;
        }
      } catch (IOException e) {
        handleError(e.getMessage(), response);
        e.printStackTrace();
        return false;
      }
      return true;
    }

    /**
     * With no response, the URL key becomes the literal "null" and the logged code is -1; that
     * same string is the key passed to removeETag.
     */
    private void handleError(String message, @Nullable Response response) {
      Request request = null;
      if (null != response) {
        request = response.request();
      }

      String url = "null";
      if (null != request && null != request.url()) {
        url = request.url().toString();
      }

      PreferencesManager.LanravoManager sm = LanravoApplicationDelegate.getLanravoPreferencesManager();
      // Remove ETag for Failed Request
      if (null != sm) sm.removeETag(url);
      log(TAG, "e", String.format(Locale.getDefault(),
          "Update Failed with Error: %s, Request: %s (%d)",
          message, url, response != null? response.code() : -1 ));
    }

    /**
     * && binds tighter than ||. Traced values: no BACKUP key gives true; Boolean false gives
     * false; String "true" gives true; String "TRUE" gives false, because equals is
     * case-sensitive; Integer 1 gives false.
     */
    private boolean doBackup() {
      return !mBundle.containsKey("BACKUP")
          || mBundle.get("BACKUP") instanceof Boolean
          &&  (Boolean)mBundle.get("BACKUP")
          || mBundle.get("BACKUP") instanceof String
          && "true".equals(mBundle.get("BACKUP"));
    }

    /**
     * Runs on the main thread after doInBackground; the asset manager is told only when
     * REQUEST_CODE is present, and Bundle.getInt returns 0 if that value is not an int.
     */
    @Override protected void onPostExecute(Integer integer) {
      log(TAG, "d", "doInBackground: update COMPLETE: " + integer);
      if (mBundle.containsKey("REQUEST_CODE")) {
        LanravoAssetManager assetManager = LanravoApplicationDelegate.getAssetManager();
        if (null != assetManager) {
          assetManager.onFileUpdateResult(mBundle.getInt("REQUEST_CODE"), integer);
        }
      }
    }
  }

  /**
   * Utility class to manage {@link AtomicFile} writes.
   */
  @VisibleForTesting static class AtomicFileManager implements AutoCloseable {

    /**
     * Writes go through AtomicFile, which writes the new content aside and replaces the base file
     * only in finishWrite.
     */
    @VisibleForTesting AtomicFile mAtomicFile;
    private FileOutputStream mOutputStream;
    private Context mContext;
    private File mParentDir;

    AtomicFileManager(String path, boolean isBackup, Context context) {
      this.mContext = context;
      mParentDir = getParentFile(isBackup);
      // path is resolved relative to the chosen directory and may contain subdirectories or "..",
      // so it is checked only when updateFile runs.
      final File toUpdate = new File(mParentDir, path);
      mAtomicFile = new AtomicFile(toUpdate);
    }

    private File getParentFile(boolean isBackup) {
      // getNoBackupFilesDir exists only from Lollipop, so older devices always use the regular
      // files directory.
      if (isBackup || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        return mContext.getFilesDir();
      } else {
        return mContext.getNoBackupFilesDir();
      }
    }

    @VisibleForTesting void updateFile(byte[] bytes) throws IOException {
      // Canonical paths are compared so that a path such as "../x" which resolves outside
      // mParentDir is refused before anything is written.
      if (!isWithinDirectory(mParentDir, mAtomicFile.getBaseFile())) {
        throw new IOException("File path is outside of the files directory");
      }
      mOutputStream = mAtomicFile.startWrite();
      mOutputStream.write(bytes);
      mAtomicFile.finishWrite(mOutputStream);
      // Cleared after finishWrite so close does not touch a stream AtomicFile has already
      // finished; if write throws, the field keeps the stream and close closes it.
      mOutputStream = null;
    }

    private static boolean isWithinDirectory(File dir, File file) throws IOException {
      String base = dir.getCanonicalPath();
      // The trailing separator stops a sibling such as "/data/filesX/a" from matching base
      // "/data/files".
      if (!base.endsWith(File.separator)) {
        base = base + File.separator;
      }
      return file.getCanonicalPath().startsWith(base);
    }

    @Override public void close() throws IOException {
      if (null != mOutputStream) {
        mOutputStream.close();
      }
    }
  }

  // Only error-level messages are written to the log
  private static void log(String tag, String level, String message) {
    switch (level) {
      case "d":
        break;
      case "e":
        Log.e(tag, message);
        break;
    }
  }
}
