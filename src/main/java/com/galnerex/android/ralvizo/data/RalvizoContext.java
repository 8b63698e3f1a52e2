package com.galnerex.android.ralvizo.data;

/**
 * Adds nothing to RalvizoItem, so names are still cut to 32 characters and then trimmed.
 */
public class RalvizoContext extends RalvizoItem {
}
