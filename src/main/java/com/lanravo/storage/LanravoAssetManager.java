package com.lanravo.storage;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.util.XmlParseHelper;

import dagger.BindsInstance;
import dagger.Module;
import dagger.Provides;
import dagger.Subcomponent;

import java.io.IOException;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The Lanravo Asset Manager provides mechanisms for handling asset files.
 *
 * <p>
 * Core features include: fetching data from local assets, resources, and files; and
 * scheduling/observing updates for local files.
 * </p>
 *
 */
public interface LanravoAssetManager extends
    LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, LanravoAssetManager> {

  /**
   * The log/debug tag for LanravoAssetManager related logs
   */
  String TAG = "LANRAVO_ASSET_MANAGER";

  /**
   * Delete the specified file if it exists in internal file storage
   *
   * @param filename 내부 저장 파일 경로 filename
   * @return 파일 삭제 여부
   */
  boolean deleteLocalFile(String filename);

  /**
   * Get a String array containing the names of all files in a storage file directory
   *
   * @param dirName 파일 저장 디렉토리명
   * @return 해당 디렉토리 내 파일명 리스트
   */
  @NonNull String[] getDirectoryFileNames(String dirName);

  /**
   * Fetches a unique asset file ID. This ID is dynamically generated and unique per file path.
   *
   * @param filePath 내부 저장 파일 경로
   * @return {@param filePath}에 해당하는 file id
   */
  int getFileUpdateId(String filePath);

  /**
   * Check the existence of a file.
   *
   * @param filePath 내부 저장 파일 경로
   * @return {@param filePath}에 해당하는 파일 저장 여부
   */
  boolean existsLocalFile(@NonNull String filePath);

  /**
   * Check if a file exists and exceeds a minimum # of bytes in length.
   * <p>
   * This can be used to roughly verify the deliverance of sufficient config
   * files, etc. received by the client.
   *
   * @param filePath 내부 저장 파일 경로
   * @param minSize 최소 파일 사이즈
   * @return {@param filePath}에 해당하는 파일이 {@param minSize}보다 큰 지 여부
   */
  boolean isMinimumFileSize(@NonNull String filePath, int minSize);

  /**
   * Get the absolute file path for an internal storage file.
   *
   * @param filePath 내부 저장 파일 경로
   * @return {@param filePath}에 해당하는 절대 경로
   */
  @NonNull String getFileAbsolutePath(String filePath);

  /**
   * Fetches data from a file (in assets or internal storage) as a string.
   *
   * @param filePath 내부 저장 파일 경로, 혹은 assets:// 로 시작하는 assets 파일 경로
   * @return {@param filePath}에 해당하는 파일 String 데이터
   */
  @NonNull String getLocalFileDataString(@NonNull String filePath);

  /**
   * Fetches data from a file in the application resources directory. Look for the resource by
   * resource id (e.g. R.raw.FILENAME).
   *
   * @param resourceId res/raw/ 디렉토리에 존재하는 리소스 ID
   * @return resId에 해당하는 리소스 파일 String 데이터
   */
  @NonNull String getResourceFileDataString(int resourceId);

  /**
   * Fetches an XML resource from the application resources directory and parses it into an
   * object of the passed in class. Look for the resource by resource id (e.g. R.xml.FILENAME).
   *
   * @param resourceId R.xml.SOME_FILE와 같은 XML 리소스 ID
   * @param dataClass 파싱 대상 class
   * @return resId에 해당하는 리소스 파일 파싱 결과
   */
  @Nullable <T extends XmlParseHelper.XmlParsable> T getResourceFileData(
      int resourceId, Class<T> dataClass)
      throws XmlPullParserException, InstantiationException, IllegalAccessException, IOException;

  /**
   * Schedules an update of a local file with the contents from a remote file.
   * <p>
   * <b>Note:</b> On Lollipop and above, this update is lazy and can take up to 1 hour to run
   * based on network conditions and OS considerations on the device.
   *
   * @param id ota file 업데이트 ID
   * @param url 업데이트할 ota file의 storage url
   * @param filePath 업데이트할 ota file 저장 경로
   * @param observer 업데이트 결과 리스너
   * @param packageType {@link OtaPackageType} default 등 패키지 타입 ENUM
   */
  void updateLocalFile(int id, @Nullable String url, @Nullable String filePath,
      @Nullable FileUpdateObserver observer, OtaPackageType packageType);

  /**
   * Schedules an update of a local file with the contents from a remote file. For more
   * information see:
   * {@link LanravoAssetManager#updateLocalFile(int, String, String, FileUpdateObserver, OtaPackageType)}
   *
   * @param id ota file 업데이트 ID
   * @param url 업데이트할 ota file의 storage url
   * @param filePath 업데이트할 ota file의 저장 경로
   * @param observer 업데이트 결과 리스너
   * @param cleanBackup 업데이트 요청에 전달되는 backup 플래그
   * @param packageType {@link OtaPackageType} default 등 패키지 타입 ENUM
   */
  void updateLocalFile(int id, @Nullable String url, @Nullable String filePath,
      @Nullable FileUpdateObserver observer, boolean cleanBackup, OtaPackageType packageType);

  /**
   * Starts an immediate update of a local file with contents from a remote file.
   * <p>
   * <b>Note:</b> Call this method carefully for large files as the attempt to update will occur
   * even if the file already exists locally.
   *
   * @param id ota file 업데이트 ID
   * @param url 업데이트할 ota file의 storage url
   * @param filePath 업데이트할 ota file의 저장 경로
   * @param observer 업데이트 결과 리스너
   * @param packageType {@link OtaPackageType} default 등 패키지 타입 ENUM
   */
  void forceUpdateLocalFile(int id, @Nullable String url, @Nullable String filePath,
      @Nullable FileUpdateObserver observer, OtaPackageType packageType);

  /**
   * Starts an immediate update of a local file with contents from a remote file. For more
   * information see:
   * {@link LanravoAssetManager#forceUpdateLocalFile(int, String, String, FileUpdateObserver, OtaPackageType)}
   *
   * @param id ota file 업데이트 ID
   * @param url 업데이트할 ota file의 storage url
   * @param filePath 업데이트할 ota file의 저장 경로
   * @param observer 업데이트 결과 리스너
   * @param cleanBackup 업데이트 요청에 전달되는 backup 플래그
   * @param packageType {@link OtaPackageType} default 등 패키지 타입 ENUM
   */
  void forceUpdateLocalFile(int id, @Nullable String url, @Nullable String filePath,
      @Nullable FileUpdateObserver observer, boolean cleanBackup, OtaPackageType packageType);

  /**
   * Called with the result of a file update.
   *
   * Notifies every observer registered under {@param id} and then removes them.
   *
   * @see #getFileUpdateId(String)
   *
   * @param id ota file 업데이트 ID
   * @param resultCode 업데이트 결과 status code
   */
  void onFileUpdateResult(int id, Integer resultCode);

  /**
   * A simple callback structure to be implemented in order to alert listeners to the result of a
   * file update.
   */
  interface FileUpdateObserver {
    /**
     * A result returned when executing an ota file update operation.
     *
     * @param id ota file 업데이트 ID
     * @param resultCode 업데이트 결과 status code
     */
    void onUpdateResult(int id, int resultCode);
  }

  /**
   * Each ThemeManagerImpl builds its own injection subcomponent from this contract when inject is
   * called.
   */
  interface ThemeManager extends
      LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, ThemeManager> {
    /**
     * Binds nothing, but an instance is still handed to the subcomponent builder.
     */
    @Module
    class ManagerModule {
    }

    @Documented
    @Scope
    @Retention(RetentionPolicy.RUNTIME)
    @interface ThemeScope {
    }

    @Subcomponent(modules = ManagerModule.class)
    @ThemeScope
    interface Component {
      /**
       * Both the module and the manager instance must be supplied before build is called.
       */
      @Subcomponent.Builder
      interface Builder {
        @BindsInstance Builder managerModule(ManagerModule module);

        @BindsInstance Builder themeManager(ThemeManager manager);

        Component build();
      }

      void inject(LanravoAssetManagerImpl.ThemeManagerImpl impl);
    }
  }

  /**
   * Wrapper interface for JobScheduler, since JobScheduler is only defined in API 21+
   */
  interface IJobScheduler {
    /**
     * Callers may pass a JobInfo on any API level, because the Lollipop guard sits inside the
     * provided implementation.
     */
    void schedule(JobInfo jobInfo);
  }

  /**
   * The subcomponent that injects the dependencies of {@link LanravoAssetManagerImpl}
   */
  @Subcomponent(modules = LanravoAssetManager.ManagerModule.class)
  @LanravoAssetManagerScope
  interface Component {
    @Subcomponent.Builder
    interface Builder {
      /**
       * The manager instance and the module instance are both bound into the graph, not
       * constructed by it.
       */
      @BindsInstance Builder lanravoAssetManager(LanravoAssetManager manager);

      @BindsInstance Builder managerModule(LanravoAssetManager.ManagerModule module);

      Component build();
    }

    void inject(LanravoAssetManagerImpl manager);
  }

  /**
   * Everything provided here is scoped to LanravoAssetManagerScope, so one component shares a
   * single alarm manager and a single scheduler.
   */
  @Module
  class ManagerModule {

    /**
     * Provides the @LanravoAssetManagerScope alarm manager, or null if the system has none.
     *
     * @param context The alarm manager context
     * @return The alarm manager
     */
    @LanravoAssetManagerScope
    @Provides
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Nullable AlarmManager provideAlarmManager(Context context) {
      // May return null when the service is unavailable. In that case pre-Lollipop lazy updates
      // are dropped by the implementation.
      return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Provides the @LanravoAssetManagerScope scheduler, which schedules jobs only on Lollipop and
     * above.
     *
     * @param context The scheduler context
     * @return The scheduler
     */
    @LanravoAssetManagerScope
    @Provides
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @NonNull IJobScheduler provideScheduler(final Context context) {
      // Looks up JobScheduler on each schedule call instead of capturing it when the scheduler is
      // provided.
      return new IJobScheduler() {
        @Override public void schedule(JobInfo jobInfo) {
          // This runtime check makes schedule a no-op below Lollipop, where JobScheduler does not
          // exist.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler =
                (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Without a scheduler service the job is dropped silently, and its stored observers
            // never hear a result.
            if (scheduler != null) {
              scheduler.schedule(jobInfo);
            }
          }
        }
      };
    }
  }

  /**
   * A scope for components and modules whose dependencies are tied to the
   * {@link LanravoAssetManager} singleton lifecycle
   */
  @Scope
  @Documented
  @Retention(RetentionPolicy.RUNTIME)
  @interface LanravoAssetManagerScope {
  }
}
