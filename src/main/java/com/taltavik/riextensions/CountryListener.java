/*
 * A single-method callback with no arguments, so the game can pass it as a lambda.
 */
package com.taltavik.riextensions;

/**
 * Called once the background country lookup has finished.
 */
public interface CountryListener {
    void onCountryResolved();
}
