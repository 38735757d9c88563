package com.github.valdedex.integration.ae2;

/**
 * Marker for a pattern that is an Applied scaled (smart-doubled) form of another pattern. Its
 * original and multiplier are read by SmartDoublingPatternAccess.
 */
public interface AelisScaledPattern {
}
