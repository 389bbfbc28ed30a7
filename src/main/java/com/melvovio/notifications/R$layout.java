/*
 * Empty final class holding nothing beyond its public no-argument constructor.
 */
package com.melvovio.notifications;

public final class R$layout {
	public R$layout() {}
}
