/*
 * Declares a final class that has no fields or methods of its own.
 */
package com.melvovio.healthcheck;

public final class R$layout {
}
