/*
 * Empty event type with no fields; only its class carries meaning to subscribers.
 */
package com.welsanex.mobile.objects.events;

public class FetchMoreItems {
}
