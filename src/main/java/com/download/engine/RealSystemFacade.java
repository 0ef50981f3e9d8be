/*
 * Supplies SystemFacade's clock from System.currentTimeMillis and keeps nothing from the context.
 */
package com.download.engine;

import android.content.Context;

public class RealSystemFacade implements SystemFacade {
	public RealSystemFacade(Context context) {
	}

	@Override
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
