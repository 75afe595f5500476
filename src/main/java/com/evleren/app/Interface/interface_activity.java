/*
 * Callback contract with one method that receives a status string.
 */
package com.evleren.app.Interface;

public interface interface_activity {
    void UpdateEventActivity(String status);
}
