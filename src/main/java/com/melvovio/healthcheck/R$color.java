/*
 * An empty final class; it declares no fields or methods at all.
 */
package com.melvovio.healthcheck;

public final class R$color {
}
