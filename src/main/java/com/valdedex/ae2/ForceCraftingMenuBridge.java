package com.valdedex.ae2;

/** Implemented on AE2's craft-confirm menu: starts a simulated plan with its missing items emitted. */
public interface ForceCraftingMenuBridge {
    void valdedex$startForced();
}
