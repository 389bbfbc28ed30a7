/*
 * Exposes a single constant array holding two integer attribute ids.
 */
package pl.droidsonroids.gif;

public final class R$styleable {
	public static final int[] attributeIds = {
		2130969014,
		2130969225,		
	
	};
}
