package com.lanravo.util.Rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public final class RxJavaHelper {

    private RxJavaHelper() {
    }

    /**
     * A source that completes without emitting anything, RxJava 2's stand-in for a null result,
     * e.g. as the fallback of onErrorResumeNext.
     */
    public static <T> ObservableSource<T> getNullObservable() {
        return Observable.empty();
    }

    /**
     * Bound by the application module. No caller asks it for a scheduler, so it declares none.
     */
    public interface RxSchedulerProvider {
    }
}
