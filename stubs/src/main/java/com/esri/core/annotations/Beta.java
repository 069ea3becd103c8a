/*
 * Stand-in for the SDK's Beta marker, written from its uses in this repository: it marks classes
 * whose API may still change. It has no effect at run time.
 */
package com.esri.core.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Beta {
}
