/*
 * Headless fragment attached to an activity that turns the framework fragment's lifecycle
 * callbacks into androidx Lifecycle events on the host's registry. It also calls an optional
 * LifecycleCallbacks observer for create, start and resume, before the matching event is
 * dispatched. addTo attaches at most one instance per activity, found by its tag.
 */
package com.ixlalor.support.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LifecycleRegistryOwner;

public class ReportFragment extends Fragment {
    /**
     * Tag under which addTo finds an existing instance, so repeated calls add only one.
     */
    private static final String REPORT_FRAGMENT_TAG = "com.ixlalor.support.lifecycle.LifecycleDispatcher.report_fragment_tag";
    /**
     * Optional observer; a null value skips the direct callbacks, and it is cleared in onDestroy.
     */
    public LifecycleCallbacks mObserver;

    public interface LifecycleCallbacks {
        void onCreate();

        void onResume();

        void onStart();
    }

    public final void dispatch(Lifecycle.Event event) {
        Activity activity = getActivity();
        // LifecycleRegistryOwner is checked first; a plain LifecycleOwner gets the event only if
        // its lifecycle is a LifecycleRegistry, and any other activity gets nothing.
        if (activity instanceof LifecycleRegistryOwner) {
            ((LifecycleRegistryOwner) activity).getLifecycle().handleLifecycleEvent(event);
        } else if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            if (lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry) lifecycle).handleLifecycleEvent(event);
            }
        }
    }

    public static void addTo(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        if (manager.findFragmentByTag(REPORT_FRAGMENT_TAG) == null) {
            manager.beginTransaction().add(new ReportFragment(), REPORT_FRAGMENT_TAG).commit();
            // Runs the commit now, so the fragment is attached before addTo returns instead of at
            // a later point.
            manager.executePendingTransactions();
        }
    }

    public final void dispatchCreate(LifecycleCallbacks lifecycleCallbacks) {
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onCreate();
        }
    }

    public final void dispatchStart(LifecycleCallbacks lifecycleCallbacks) {
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onStart();
        }
    }

    public final void dispatchResume(LifecycleCallbacks lifecycleCallbacks) {
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onResume();
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On the way up the observer is called before the registry receives the event.
        dispatchCreate(this.mObserver);
        dispatch(Lifecycle.Event.ON_CREATE);
    }

    public void onStart() {
        super.onStart();
        dispatchStart(this.mObserver);
        dispatch(Lifecycle.Event.ON_START);
    }

    public void onResume() {
        super.onResume();
        dispatchResume(this.mObserver);
        dispatch(Lifecycle.Event.ON_RESUME);
    }

    public void onPause() {
        super.onPause();
        dispatch(Lifecycle.Event.ON_PAUSE);
    }

    public void onStop() {
        super.onStop();
        dispatch(Lifecycle.Event.ON_STOP);
    }

    public void onDestroy() {
        super.onDestroy();
        dispatch(Lifecycle.Event.ON_DESTROY);
        // Cleared after the last event so the fragment no longer refers to the observer.
        this.mObserver = null;
    }
}
