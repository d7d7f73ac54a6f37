/*
 * Ties dependency injection to the lifecycle of an AGBaseActivity subclass in this package. A
 * listener registered in the constructor calls inject() once a context exists. inject() casts
 * generatedComponent() to ReceiptListActivity_GeneratedInjector to inject this instance a single
 * time. One ActivityComponentManager, created on first demand, backs injection, the view-model
 * factory, the c() step after super.onCreate and the a() step after super.onDestroy.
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

public abstract class Hilt_ReceiptListActivity extends AGBaseActivity implements GeneratedComponentManagerHolder {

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
     * Only classes in this package can call this constructor. Registering the listener here
     * guarantees it exists before onCreate.
     */
    Hilt_ReceiptListActivity() {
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
                // Repeated firings are absorbed by the injected flag, so injection happens at most
                // once per instance.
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
        // Double-checked locking on a volatile field: the unlocked read skips synchronization once
        // the manager exists. The locked re-check prevents a second manager when two threads race
        // on the first call.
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
        // Reached only through componentManager(), hence at most once per instance. A subclass can
        // override it to supply its own manager.
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        // The first call here may create the manager, because it goes through componentManager().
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
        // Setting the flag before casting and injecting means a re-entrant call sees true and does
        // nothing. The plain boolean assumes single-threaded callbacks.
        if (!injected) {
            injected = true;
            ((ReceiptListActivity_GeneratedInjector) generatedComponent())
                    .injectReceiptListActivity(UnsafeCasts.a(this));
        }
    }

    @CallSuper
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Ordered after super.onCreate so the superclass setup is complete before the manager's
        // c() is called.
        initSavedStateHandleHolders();
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a() is invoked on the shared manager only after the superclass has finished destroying.
        componentManager().a();
    }
}
