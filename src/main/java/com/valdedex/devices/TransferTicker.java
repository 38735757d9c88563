package com.valdedex.devices;

import appeng.api.networking.ticking.IGridTickable;

/** A grid tickable that reports its next tick interval. */
public interface TransferTicker extends IGridTickable {
	int nextInterval();
}
