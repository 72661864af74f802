package com.taltavik.riextensions.admanager;

public final class AdManager$6 extends Thread {
    public final Wrapp wrapp;
    public final String adName;
    public final AdServerProperties pro;

    public AdManager$6(Wrapp wrapp, String adName, AdServerProperties pro) {
        this.wrapp = wrapp;
        this.adName = adName;
        this.pro = pro;
    }

    @Override
    public void run() {
        this.wrapp.ad = AdManager.fetchAdWrapped(this.adName, this.pro, this.wrapp);
        // done is set after ad; an exception from the fetch leaves done false.
        this.wrapp.done = true;
    }
}
