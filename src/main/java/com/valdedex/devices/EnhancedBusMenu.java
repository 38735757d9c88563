/*
 * Menu shared by the enhanced import and export buses, built on AE2's IO bus menu. It keeps a copy
 * of the host's transfer settings and a count of active transfers in two GuiSync fields.
 * broadcastChanges refreshes both from the host on the server before AE2 sends them to the client.
 * Edits go through the "editTransfer" client action: the client applies them at once and forwards
 * them, and the server applies them again to the host.
 */
package com.valdedex.devices;

import appeng.menu.guisync.GuiSync;
import appeng.menu.implementations.IOBusMenu;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.parts.automation.IOBusPart;

import com.valdedex.ValdeDex;
import com.valdedex.devices.bus.EnhancedExportBusPart;
import com.valdedex.devices.bus.EnhancedImportBusPart;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

/** Import- and export-bus GUI with synced transfer settings. */
public final class EnhancedBusMenu extends IOBusMenu implements TransferMenu {
	/**
	 * Built but not registered here; EnhancedDevices registers both types under these same ids.
	 */
	public static final MenuType<IOBusMenu> IMPORT_TYPE = MenuTypeBuilder
			.<IOBusMenu, EnhancedImportBusPart>create(EnhancedBusMenu::new, EnhancedImportBusPart.class)
			.buildUnregistered(ValdeDex.id("enhanced_import_bus"));
	public static final MenuType<IOBusMenu> EXPORT_TYPE = MenuTypeBuilder
			.<IOBusMenu, EnhancedExportBusPart>create(EnhancedBusMenu::new, EnhancedExportBusPart.class)
			.buildUnregistered(ValdeDex.id("enhanced_export_bus"));

	@GuiSync(120)
	public TransferSettings transferValues = TransferSettings.DEFAULT;
	@GuiSync(121)
	public int activity;

	/**
	 * The host must implement TransferHost, since the constructor and later calls cast it
	 * unchecked.
	 */
	private EnhancedBusMenu(MenuType<?> type, int id, Inventory inventory, IOBusPart host) {
		super(type, id, inventory, host);
		this.transferValues = ((TransferHost) host).transferSettings();
		this.activity = ((TransferHost) host).activeTransfers();
		// Registers the name that sendClientAction uses below, so client edits reach this method
		// on the server.
		this.registerClientAction("editTransfer", TransferSettings.Edit.class, this::editTransfer);
	}

	@Override
	public TransferSettings transferValues() {
		return this.transferValues;
	}

	@Override
	public TransferSettings.Kind kind() {
		return ((TransferHost) this.getHost()).transferKind();
	}

	@Override
	public int activity() {
		return this.activity;
	}

	@Override
	public void editTransfer(TransferSettings.Edit edit) {
		if (this.isClientSide()) {
			// Updates the client copy at once so the GUI reflects the edit before the next server
			// sync overwrites it.
			this.transferValues = this.transferValues.with(edit, this.kind());
			this.sendClientAction("editTransfer", edit);
			return;
		}
		if (!this.stillValid(this.getPlayer())) return;
		var host = (TransferHost) this.getHost();
		// Starts from the host's current settings, not the synced copy, and writes back only on a
		// real change. For example, an INPUT_PROBE edit on an export bus returns equal settings,
		// so nothing is written.
		var next = host.transferSettings().with(edit, this.kind());
		if (!next.equals(host.transferSettings())) host.setTransferSettings(next);
	}

	@Override
	public void broadcastChanges() {
		if (this.isServerSide()) {
			var host = (TransferHost) this.getHost();
			this.transferValues = host.transferSettings();
			this.activity = host.activeTransfers();
		}
		super.broadcastChanges();
	}
}
