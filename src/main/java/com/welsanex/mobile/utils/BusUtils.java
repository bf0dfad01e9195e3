/*
 * Lazily creates one app-wide Otto bus wrapped in MainThreadBus and returns that same instance on
 * later calls.
 */
package com.welsanex.mobile.utils;

import com.welsanex.mobile.objects.otto.MainThreadBus;
import com.squareup.otto.Bus;

public class BusUtils {
    private static MainThreadBus mainThreadBus;

    public static Bus getBus() {
        if (mainThreadBus == null) {
            mainThreadBus = new MainThreadBus(new Bus());
        }

        return mainThreadBus;
    }
}
