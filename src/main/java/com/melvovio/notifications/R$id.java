/*
 * Empty final class; it declares only a public no-argument constructor.
 */
package com.melvovio.notifications;

public final class R$id {
	
	public R$id() {}
}
