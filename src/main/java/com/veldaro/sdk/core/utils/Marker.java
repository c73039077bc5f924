/*
 * Declares an empty interface with no methods or constants.
 */
package com.veldaro.sdk.core.utils;

public interface Marker {}
