package com.valdedex;

/** How far a single crafting order may go beyond AE2's own int limit. */
public enum CraftingOrderMode {
    /** AE2's own limit: amounts above int range are not ordered. */
    DISABLED(false, false),
    /** Amounts up to Long.MAX_VALUE. */
    LONG(true, false),
    /** Any amount, planned with BigInteger. */
    BIG_INTEGER(true, true);

    private final boolean enabled;
    private final boolean bigInteger;

    CraftingOrderMode(boolean enabled, boolean bigInteger) {
        this.enabled = enabled;
        this.bigInteger = bigInteger;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean supportsBigInteger() {
        return bigInteger;
    }
}
