package com.taltavik.riextensions.admanager;

public final class AdManager$8 implements Runnable {
    @Override
    public void run() {
        // Forwards the hidden event to the listener if one is set.
        if (AdManager.getListener() != null) {
            AdManager.getListener().onAdHidden();
        }
    }
}
