/*
 * Declares an empty final class with no fields or methods of its own.
 */
package com.melvovio.healthcheck;

public final class R$attr {
}
