/*
 * Shared base URLs for the message classes: the main HTTP URL and the manager endpoint built from
 * it when the class loads.
 */
package com.cybelix.services.own.http.message;

import com.pengim.R;
import com.ixreria.application.MyApp;

public abstract class BaseHttpMessage {

	public static final String mainUrl = MyApp.getHttpMainUrl();
	public static final String mUrl = String.format(MyApp.getInstance().getString(R.string.bo_manager_url), MyApp.getHttpMainUrl());

}
