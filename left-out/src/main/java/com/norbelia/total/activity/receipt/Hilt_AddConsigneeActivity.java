/*
 * Hooks dependency injection into the lifecycle of an AGBaseActivity subclass in this package. The
 * constructor registers a context-available listener that calls inject(). inject() casts
 * generatedComponent() to AddConsigneeActivity_GeneratedInjector and injects this instance once.
 * Every path shares one lazily built ActivityComponentManager, whose c() runs after super.onCreate
 * and whose a() runs after super.onDestroy.
 */
package com.norbelia.total.activity.receipt;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.norbelia.total.activity.base.AGBaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_AddConsigneeActivity extends AGBaseActivity implements GeneratedComponentManagerHolder {

    /**
     * Internal Component Manager
     */
    private volatile ActivityComponentManager componentManager;

    /**
     * Object used to synchronize creating component manager from {@link #componentManager()}.
     */
    private final Object componentManagerLock = new Object();

    /**
     * Flag used to ensure injection only happens once.
     */
    private boolean injected = false;

    /**
     * Package-private, so only classes in this package can extend it. The listener is registered
     * here so it is in place before any lifecycle callback runs.
     */
    Hilt_AddConsigneeActivity() {
        super();
        _initHiltInternal();
    }

    /**
     * Injects this activity as soon as a context is available.
     */
    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(@NonNull Context context) {
                // This may fire more than once over the activity's life; the injected flag in
                // inject() turns repeat calls into no-ops.
                inject();
            }
        });
    }

    private void initSavedStateHandleHolders() {
        componentManager().c();
    }

    /**
     * Lazily creates the component manager, using double-checked locking.
     */
    public final ActivityComponentManager componentManager() {
        // The first check reads the volatile field without the lock, so later calls stay cheap.
        // The second check, under the lock, stops two threads that both saw null from each
        // building a manager.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Creates the component manager for this activity.
     */
    protected ActivityComponentManager createComponentManager() {
        // Called at most once per instance by componentManager(). Because it is protected, a
        // subclass may return a different manager.
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * Wraps the default factory so that Hilt can provide view models.
     */
    @Override
    @MainThread
    @NonNull
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.a(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * Performs member injection for this activity, only once.
     */
    protected void inject() {
        // The flag is set before the injector call, so a nested or repeated callback returns at
        // once. The flag is not volatile, so this relies on callbacks arriving on one thread.
        if (!injected) {
            injected = true;
            ((AddConsigneeActivity_GeneratedInjector) generatedComponent())
                    .injectAddConsigneeActivity(UnsafeCasts.a(this));
        }
    }

    @CallSuper
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Runs after super.onCreate, so the manager step sees whatever the superclass has set up.
        initSavedStateHandleHolders();
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same manager instance that served injection, and only after super.onDestroy has
        // returned.
        componentManager().a();
    }
}
