package com.dorrarex.SDK;

/**
 * The end card's buttons.
 */
public interface ActionListener {

    void onDownloadClick();

    void onShareClick(String s);

    void onCloseClick();
}
