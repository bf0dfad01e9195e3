/*
 * Multidex-enabled application class that stores its own instance in a static field, so getContext
 * can return the application context from any code.
 */
package com.welsanex.mobile;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

public class WelsaNex extends MultiDexApplication {

	private static WelsaNex instance;
	
	public WelsaNex() {
		super();
		
		instance = this;
	}
	
    public static Context getContext() {
        return instance;
    }    	
}
