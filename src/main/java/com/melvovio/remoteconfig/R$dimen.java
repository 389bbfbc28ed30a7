/*
 * Declares a final class whose body is empty: no fields, no methods.
 */
package com.melvovio.remoteconfig;

public final class R$dimen {
}
