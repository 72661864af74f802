package com.taltavik.riextensions.admanager;

public final class AdManager$7 implements Runnable {
    @Override
    public void run() {
        // Forwards the shown event to the listener if one is set.
        if (AdManager.getListener() != null) {
            AdManager.getListener().onAdShown();
        }
    }
}
