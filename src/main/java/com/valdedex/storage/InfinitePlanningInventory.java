package com.valdedex.storage;

import appeng.api.stacks.AEKey;

import java.util.Set;

/** Implemented on AE2's network simulation state: the keys planning treats as infinite. */
public interface InfinitePlanningInventory {
    Set<AEKey> valdedex$infiniteKeys();
}
