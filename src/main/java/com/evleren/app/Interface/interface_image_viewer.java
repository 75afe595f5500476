/*
 * Callback contract whose single method receives an image as a base64 string.
 */
package com.evleren.app.Interface;

public interface interface_image_viewer {
    void Viewer(String base64im);
}
