/*
 * Empty final class with only a public no-argument constructor.
 */
package com.melvovio.notifications;

public final class R$style {
	
	
	public R$style() {}
}
