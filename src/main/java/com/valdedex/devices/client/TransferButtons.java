/*
 * Builds the toolbar buttons for transfer settings screens and their translated labels. Each panel
 * button opens a TransferPanel page as a layer over the current screen. Its icon shows the
 * disabled extract filter when no input faces are set, and its tooltip depends on the page: a hint
 * for EXTRACT, the transfer limit for AMOUNT, and per-direction status lines otherwise.
 */
package com.valdedex.devices.client;

import appeng.client.gui.Icon;
import appeng.client.gui.widgets.IconButton;

import com.valdedex.devices.TransferMenu;
import com.valdedex.devices.TransferSettings;
import com.valdedex.devices.interfaceblock.EnhancedInterfaceMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

final class TransferButtons {
    private TransferButtons() {
    }

    /**
     * Every key is prefixed with gui.valdedex.transfer.
     */
    static Component label(String key, Object... args) {
        return Component.translatable("gui.valdedex.transfer." + key, args);
    }

    static IconButton panel(TransferMenu menu, TransferPanel.Page page) {
        // The title is computed once when the button is built, but the icon and tooltip values are
        // read each time they are asked for.
        var title = page.title(menu);
        var button = new IconButton(ignored -> Minecraft.getInstance()
                .pushGuiLayer(new TransferPanel(menu, page))) {
            @Override
            protected Icon getIcon() {
                if (page == TransferPanel.Page.EXTRACT && menu.transferValues().inputs() == 0) {
                    return Icon.FILTER_ON_EXTRACT_DISABLED;
                }
                return page.icon;
            }

            @Override
            public List<Component> getTooltipMessage() {
                if (page == TransferPanel.Page.EXTRACT) {
                    return List.of(title, TransferButtons.label("choose_inputs"));
                }
                if (page == TransferPanel.Page.AMOUNT) {
                    return List.of(title, Component.literal(Long.toString(menu.transferValues().transferLimit())));
                }
                var lines = new ArrayList<Component>();
                lines.add(title);
                // Export-only menus skip the input line and import-only menus skip the output
                // line, while any other kind shows both lines.
                if (menu.kind() != TransferSettings.Kind.EXPORT) {
                    lines.add(status(menu, true));
                }
                if (menu.kind() != TransferSettings.Kind.IMPORT) {
                    lines.add(status(menu, false));
                }
                return lines;
            }
        };
        button.setMessage(title);
        return button;
    }

    /**
     * Interface menus with no faces for this direction report no_face. Otherwise the activity bit,
     * 1 for input and 2 for output, chooses working with the work interval or probing with the
     * probe interval. For example, activity 2 gives input a probing status with inputProbe.
     */
    private static Component status(TransferMenu menu, boolean input) {
        var settings = menu.transferValues();
        var direction = label(input ? "input" : "output");
        if (menu instanceof EnhancedInterfaceMenu iface
                && (input ? settings.inputs() : iface.outputFaces) == 0) {
            return label("status", direction, label("no_face"));
        }

        var active = (menu.activity() & (input ? 1 : 2)) != 0;
        var probe = input ? settings.inputProbe() : settings.outputProbe();
        var work = input ? settings.inputWork() : settings.outputWork();
        return label(
                "status",
                direction,
                label(active ? "working" : "probing", active ? work : probe));
    }
}
