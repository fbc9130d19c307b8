package com.lanravo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.push.PushRoutingService;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.BindsInstance;
import dagger.Subcomponent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Inject;
import javax.inject.Scope;

/**
 * Receives the game links (lanravo.gamelinks.&lt;game id&gt;://lanravo.com/?link=...) and the taps on
 * the SDK's push notifications. The intent goes to DeepLinkUtil, which acts on it once the home
 * screen is mounted; then the running home screen is brought to the front or, when the SDK is not
 * running, the game is started so it can launch the SDK. This screen shows nothing and finishes at
 * once.
 */
public class DeepLinkDispatcherActivity extends LanravoInternalActivity implements LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, DeepLinkDispatcherActivity> {

    private static final String TAG = "DEEP_LINK_DISPATCHER";

    @Inject
    @NonNull
    DeepLinkUtil mDeepLinkUtil;

    private Component mDeepLinkActivityComponent;

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent appComponent,
                       DeepLinkDispatcherActivity activity) {
        mDeepLinkActivityComponent = appComponent.deepLinkActivityBuilder()
                .deepLinkActivity(activity)
                .activityModule(new ActivityModule())
                .build();
        mDeepLinkActivityComponent.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A tap on a notification can start a new process, so the graph may not exist yet.
        LanravoApplicationDelegate.initDagger(this);
        inject(LanravoApplicationDelegate.getComponent(), this);
        super.onCreate(savedInstanceState);

        dispatch(getIntent());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // initDagger made this the current activity; it must not stay so once it is gone.
        LanravoApplicationDelegate.unregisterDaggerActivity(this);
    }

    private void dispatch(Intent intent) {
        ContraUtils.log(TAG, "d", "Dispatching " + intent);
        // Only a link or a push payload is something DeepLinkUtil can read, the same test
        // Lanravo.launch applies to the game's intent.
        if (intent.getData() != null || intent.hasExtra(PushRoutingService.EXTRA_PUSH_MSG)) {
            mDeepLinkUtil.processDeepLinkIntent(intent);
        }

        HomeActivity homeActivity = HomeActivity.getHomeActivity();
        if (homeActivity != null && !homeActivity.isFinishing()) {
            // Resume the SDK where it is.
            Intent home = new Intent(this, HomeActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(home);
            return;
        }

        // Open the game, as a notification tap does before Android O; its Lanravo.launch call
        // opens the SDK, and the intent's link and extras are passed on for it.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch == null) {
            ContraUtils.log(TAG, "e", "No launch activity to open the SDK from");
            return;
        }
        launch.setData(intent.getData());
        launch.putExtras(intent);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launch);
    }

    /**
     * Subcomponent that injects DeepLinkDispatcherActivity; the builder binds the activity instance
     * itself.
     */
    @Subcomponent(modules = {ActivityModule.class})
    @DeepLinkActivityScope
    public interface Component {
        void inject(DeepLinkDispatcherActivity target);

        @Subcomponent.Builder
        interface Builder {
            @BindsInstance
            Builder deepLinkActivity(DeepLinkDispatcherActivity pDeepLinkActivity);
            Builder activityModule(ActivityModule pActivityModule);
            Component build();
        }
    }

    /**
     * Scope for bindings that share one instance per Component.
     */
    @Scope
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @interface DeepLinkActivityScope {
    }

    /**
     * Binds nothing; an instance is still handed to the subcomponent builder.
     */
    @dagger.Module
    public static class ActivityModule {
        public ActivityModule() {}
    }
}
