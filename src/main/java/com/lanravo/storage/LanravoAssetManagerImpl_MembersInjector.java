/*
 * Copies dependencies from four providers into the package-visible fields of
 * LanravoAssetManagerImpl. injectMembers asks each provider once, in the order context, job
 * scheduler, alarm manager, XML helper, and writes each value through a static setter. The setters
 * can also be called alone to set a single field, for example to swap one dependency. The fields
 * are written directly, which is why they cannot be private in LanravoAssetManagerImpl.
 */
package com.lanravo.storage;

import android.app.AlarmManager;
import android.content.Context;

import com.lanravo.util.XmlParseHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LanravoAssetManagerImpl_MembersInjector
    implements MembersInjector<LanravoAssetManagerImpl> {
  private final Provider<Context> mContextProvider;

  private final Provider<LanravoAssetManager.IJobScheduler> mJobSchedulerProvider;

  private final Provider<AlarmManager> mAlarmManagerProvider;

  private final Provider<XmlParseHelper> mXmlParseHelperProvider;

  public LanravoAssetManagerImpl_MembersInjector(
      Provider<Context> mContextProvider,
      Provider<LanravoAssetManager.IJobScheduler> mJobSchedulerProvider,
      Provider<AlarmManager> mAlarmManagerProvider,
      Provider<XmlParseHelper> mXmlParseHelperProvider) {
    this.mContextProvider = mContextProvider;
    this.mJobSchedulerProvider = mJobSchedulerProvider;
    this.mAlarmManagerProvider = mAlarmManagerProvider;
    this.mXmlParseHelperProvider = mXmlParseHelperProvider;
  }

  /**
   * Same as the constructor; the providers are kept as given.
   */
  public static MembersInjector<LanravoAssetManagerImpl> create(
      Provider<Context> mContextProvider,
      Provider<LanravoAssetManager.IJobScheduler> mJobSchedulerProvider,
      Provider<AlarmManager> mAlarmManagerProvider,
      Provider<XmlParseHelper> mXmlParseHelperProvider) {
    return new LanravoAssetManagerImpl_MembersInjector(
        mContextProvider, mJobSchedulerProvider, mAlarmManagerProvider, mXmlParseHelperProvider);
  }

  @Override
  public void injectMembers(LanravoAssetManagerImpl instance) {
    // Values are fetched once at injection time, so an instance already injected does not see
    // later values from a provider.
    injectMContext(instance, mContextProvider.get());
    injectMJobScheduler(instance, mJobSchedulerProvider.get());
    // May assign null. LanravoAssetManagerImpl checks for null before setting alarms.
    injectMAlarmManager(instance, mAlarmManagerProvider.get());
    injectMXmlParseHelper(instance, mXmlParseHelperProvider.get());
  }

  public static void injectMContext(LanravoAssetManagerImpl instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMJobScheduler(
      LanravoAssetManagerImpl instance, LanravoAssetManager.IJobScheduler mJobScheduler) {
    instance.mJobScheduler = mJobScheduler;
  }

  public static void injectMAlarmManager(
      LanravoAssetManagerImpl instance, AlarmManager mAlarmManager) {
    instance.mAlarmManager = mAlarmManager;
  }

  public static void injectMXmlParseHelper(
      LanravoAssetManagerImpl instance, XmlParseHelper mXmlParseHelper) {
    instance.mXmlParseHelper = mXmlParseHelper;
  }
}
