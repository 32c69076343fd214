/*
 * Declares a single destroy callback for components that need teardown.
 */
package com.mivinix.mastermind.model;

public interface ServiceLifecycle {

    public void onDestroy();

}
