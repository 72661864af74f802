/*
 * Static wrapper over Utility's string storage: init sets it up and logs, while get, put and
 * remove pass a namespace key straight through to Utility.
 */
package com.taltavik.riextensions.utilities;

public class Storage {

    public static void init() {
        Utility.initialiseStorage();
        Debug.log("Storage initialised");
    }

    public static String get(String namespace, String defaultValue) {
        return Utility.loadString(namespace, defaultValue);
    }


    public static void remove(String namespace) {
        Utility.removeString(namespace);
    }

    public static void put(String namespace, String data) {
        Utility.saveString(namespace, data);
    }
}
