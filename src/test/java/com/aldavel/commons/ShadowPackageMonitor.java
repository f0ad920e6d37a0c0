/*
 * A Robolectric shadow that turns PackageMonitor.register into a no-op, so code that registers a
 * monitor can run in tests. AppTest installs it for every test through its Config.
 */
package com.aldavel.commons;

import android.content.Context;
import android.os.Looper;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no package monitor service, which ShareActionProvider registers with: the
 * registration is left out.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {

	/**
	 * The signature must match the hidden register method for Robolectric to route calls here.
	 */
	@Implementation
	protected void register(Context context, Looper thread, UserHandle user, boolean externalStorage) {
	}
}
