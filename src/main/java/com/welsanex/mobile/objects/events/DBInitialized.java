/*
 * Empty event that DBUtils posts on the bus once its session is ready.
 */
package com.welsanex.mobile.objects.events;

public class DBInitialized {
}
