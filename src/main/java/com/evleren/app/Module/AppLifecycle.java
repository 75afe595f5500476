/*
 * Observes lifecycle events, keeps MainModule.isActivityVisible true on create, start and resume
 * and false on pause and stop, and reports each event as a lowercase word to one shared
 * interface_activity listener.
 */
package com.evleren.app.Module;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.evleren.app.Interface.interface_activity;

public class AppLifecycle implements LifecycleObserver {

    /**
     * Static and shared by all instances; setListener must run before the first event arrives,
     * since every callback calls it without a null check.
     */
    static interface_activity activity;
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onAppCreated() {
        MainModule.isActivityVisible = true;
        activity.UpdateEventActivity("created");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppStarted() {
        MainModule.isActivityVisible = true;
        activity.UpdateEventActivity("started");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onAppResumed() {
        MainModule.isActivityVisible = true;
        activity.UpdateEventActivity("resumed");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onAppPaused() {
        MainModule.isActivityVisible = false;
        activity.UpdateEventActivity("paused");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppStopped() {
        MainModule.isActivityVisible = false;
        activity.UpdateEventActivity("stopped");
    }

    /**
     * Replaces the listener for every observer instance at once.
     */
    public static void setListener(interface_activity _activity){
        activity = _activity;
    }

}
