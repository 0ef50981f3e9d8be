/*
 * Source of the current wall-clock time in milliseconds, implemented by RealSystemFacade.
 */
package com.download.engine;

public interface SystemFacade {
	long currentTimeMillis();
}
