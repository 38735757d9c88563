/*
 * Read and edit access to transfer settings that a transfer GUI uses.
 */
package com.valdedex.devices;

public interface TransferMenu {
	TransferSettings transferValues();

	TransferSettings.Kind kind();

	int activity();

	void editTransfer(TransferSettings.Edit edit);
}
