/*
 * Empty final class with only a public no-argument constructor, no members.
 */
package com.melvovio.notifications;

public final class R$styleable {
	
	public R$styleable() {}
}
