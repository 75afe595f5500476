/*
 * Callback contract with one parameterless method, ExecuteListviewRefresh, for list refreshes.
 */
package com.evleren.app.Interface;

public interface interface_listview_score_request {
    void ExecuteListviewRefresh();
}
