/*
 * Declares an empty final class with no fields or methods.
 */
package com.melvovio.remoteconfig;

public final class R$drawable {
}
