package com.taltavik.riextensions.admanager;

/**
 * Runnable that starts a download for one ad name.
 */
public final class AdManager$3 implements Runnable {
    public final String adName;

    public AdManager$3(String adName) {
        this.adName = adName;
    }

    @Override
    public void run() {
        AdManager.startDownload(this.adName);
    }
}
