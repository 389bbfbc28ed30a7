package com.melvovio.library.advertising;

/**
 * Declares no members besides its public no-argument constructor.
 */
public final class R$anim {
	
	public R$anim() {}
}
