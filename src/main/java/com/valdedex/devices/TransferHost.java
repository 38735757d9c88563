package com.valdedex.devices;

/** Transfer configuration shared by the enhanced interface and buses. */
public interface TransferHost {
	TransferSettings.Kind transferKind();

	TransferSettings transferSettings();

	/**
	 * Settings are replaced as a whole; the record itself is immutable.
	 */
	void setTransferSettings(TransferSettings settings);

	/**
	 * Copied into the menu's synced activity value.
	 */
	int activeTransfers();
}
