/*
 * Exposes Spring's CollectionUtils helpers in this package and adds nothing.
 */
package com.valbevel.utils;

public abstract class CollectionUtils extends org.springframework.util.CollectionUtils {
}
