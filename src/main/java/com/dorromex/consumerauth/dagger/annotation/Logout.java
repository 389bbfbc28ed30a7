package com.dorromex.consumerauth.dagger.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Declares a binding to provide {@link com.dorromex.consumerauth.processor.AbstractProcessor} when used in constructor.
 *
 * @see javax.inject.Qualifier
 * @see javax.inject.Inject
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Logout {
}
