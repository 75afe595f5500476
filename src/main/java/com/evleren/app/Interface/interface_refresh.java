/*
 * Callback contract with a single parameterless refresh method, ExecuteRefresh, for implementers.
 */
package com.evleren.app.Interface;

public interface interface_refresh {
    void ExecuteRefresh();
}
