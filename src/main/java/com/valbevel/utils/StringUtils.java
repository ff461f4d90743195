/*
 * Exposes Apache Commons Lang StringUtils in this package and adds nothing.
 */
package com.valbevel.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
