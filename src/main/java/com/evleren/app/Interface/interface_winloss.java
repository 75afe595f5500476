/*
 * Callback contract passing win and loss values, each with its colour string.
 */
package com.evleren.app.Interface;

public interface interface_winloss {
    void winloss(String win, String winColor, String loss, String lossColor);
}
