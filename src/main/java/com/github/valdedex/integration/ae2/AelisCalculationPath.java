package com.github.valdedex.integration.ae2;

/** Which engine planned a calculation. */
public enum AelisCalculationPath {
    /** AE2 alone; the planner was not asked. */
    AE2,
    /** The planner planned it. */
    AELIS,
    /** The planner was asked but AE2's own result was kept. */
    AE2_FALLBACK;

    public boolean isAelisAttempt() {
        return this != AE2;
    }
}
