package com.valdedex.ae2;

import java.math.BigInteger;

/** Implemented on AE2's craft-amount menu: amounts beyond AE2's int field. */
public interface ExactCraftingMenuBridge {
    /** The exact amount the client shows instead of the int AE2 sent; null when there is none. */
    BigInteger valdedex$getInitialExactAmount();

    void valdedex$setInitialExactAmount(BigInteger amount);

    /** Server side: orders amount of the menu's key, above int range as an exact request. */
    void valdedex$confirmExact(BigInteger amount, boolean incomplete, boolean autoStart);
}
