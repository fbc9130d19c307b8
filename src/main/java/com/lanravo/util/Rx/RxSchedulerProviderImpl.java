/*
 * Empty implementation of RxSchedulerProvider, which declares no methods.
 */
package com.lanravo.util.Rx;

public class RxSchedulerProviderImpl implements RxJavaHelper.RxSchedulerProvider {
}
