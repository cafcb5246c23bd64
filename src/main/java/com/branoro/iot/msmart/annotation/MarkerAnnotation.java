/*
 * Declares an annotation type with no elements, so it carries no values.
 */
package com.branoro.iot.msmart.annotation;

public @interface MarkerAnnotation {
}
