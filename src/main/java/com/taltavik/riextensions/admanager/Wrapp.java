package com.taltavik.riextensions.admanager;

/**
 * What one waterfall entry's fetch thread (AdManager$6) hands back.
 */
public class Wrapp {
	public volatile Ad ad;
	public volatile boolean done;
}
