/*
 * Both fields are volatile, so what the fetch thread writes is seen by the reading thread without
 * a lock.
 */
package com.taltavik.riextensions.admanager;

/**
 * What one waterfall entry's fetch thread (AdManager.FetchThread) hands back.
 */
public class Wrapp {
	public volatile Ad ad;
	public volatile boolean done;
}
