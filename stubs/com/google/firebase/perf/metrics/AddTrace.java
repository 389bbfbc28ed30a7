// Stand-in for Firebase Performance's @AddTrace (firebase-perf): marks a method whose run time
// Firebase would trace. Without the Firebase build plugin nothing reads it; kept for the source.
package com.google.firebase.perf.metrics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface AddTrace {
    String name();

    boolean enabled() default true;
}
