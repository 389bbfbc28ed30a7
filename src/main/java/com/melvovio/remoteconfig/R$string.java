/*
 * Holds only an empty final class, with no members declared.
 */
package com.melvovio.remoteconfig;

public final class R$string {
}
