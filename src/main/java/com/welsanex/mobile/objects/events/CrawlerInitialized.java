/*
 * Empty event type with no fields; subscribers react to its class alone.
 */
package com.welsanex.mobile.objects.events;

public class CrawlerInitialized {
}
