/*
 * Drives the enhanced bus, interface and stock screens through the client as a player would: it
 * connects the client to the test player, opens a menu by an empty-hand use, then clicks widgets
 * and types keys. Each step checks the resulting server-side settings, and ClientSupport.snapshot
 * captures the screens along the way. Toolbar buttons are found by their translated label from
 * TransferButtons, so a label change also changes which button a test clicks.
 */
package com.valdedex.devices.client;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.client.gui.widgets.IconButton;
import appeng.menu.SlotSemantics;

import com.valdedex.client.ClientSupport;
import com.valdedex.devices.DeviceWorld;
import com.valdedex.devices.TransferHost;
import com.valdedex.devices.interfaceblock.EnhancedInterfaceBlockEntity;
import com.valdedex.devices.interfaceblock.EnhancedInterfaceStockMenu;
import com.valdedex.devices.interfaceblock.client.EnhancedInterfaceStockScreen;

import host.Launcher;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The enhanced bus and interface screens, opened from the start on their menus and used as a player would. */
class EnhancedDeviceScreensTest {
    /**
     * Instance fields, so under JUnit's default per-method lifecycle every test gets a fresh
     * DeviceWorld.
     */
    private final Minecraft mc = Minecraft.getInstance();
    private final DeviceWorld world = new DeviceWorld();

    @BeforeAll
    static void start() {
        // Static and run before any instance, so the host is started before the field initializers
        // create the world.
        Launcher.start();
    }

    private <S> S open(BlockPos pos, Direction face, Class<S> type) {
        // The client must be connected to the player before the use opens the server menu; the
        // tick then lets the client open the matching screen.
        mc.connect(world.player);
        world.use(pos, face, ItemStack.EMPTY);
        mc.tick();
        return assertInstanceOf(type, mc.screen);
    }

    private <W extends AbstractWidget> List<W> widgets(Class<W> type) {
        // Only direct children of the current screen are searched, filtered and cast to the
        // requested widget type.
        return mc.screen.children().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private IconButton toolbar(String key) {
        String title = TransferButtons.label(key).getString();
        // orElseThrow fails the test if no toolbar button carries that label.
        return widgets(IconButton.class).stream().filter(b -> b.getMessage().getString().equals(title)).findFirst().orElseThrow();
    }

    private void click(AbstractWidget widget) {
        // Clicks one pixel inside the widget's top-left corner, so the hit lands on the widget.
        mc.click(widget.getX() + 1, widget.getY() + 1);
    }

    /** Selects the box's text and types over it, as ctrl+A and typing do. */
    private void retype(String text) {
        mc.keyPress(GLFW.GLFW_KEY_A, 0, GLFW.GLFW_MOD_CONTROL);
        mc.type(text);
    }

    @Test
    void busPanelsCommitOnEnterFocusLossAndCloseAsEditTransfer() {
        world.placeCrate(new BlockPos(2, 0, 0));
        TransferHost bus = world.placeBus("enhanced_import_bus", new BlockPos(2, 0, 0), Direction.WEST);
        // The bus's host is at (1,0,0) and the part sits on its east side, so the click uses the
        // east face.
        var busScreen = open(new BlockPos(1, 0, 0), Direction.EAST, EnhancedBusScreen.class);
        ClientSupport.snapshot("enhanced_bus");

        click(toolbar("speed"));
        assertInstanceOf(TransferPanel.class, mc.screen);
        List<EditBox> boxes = widgets(EditBox.class);
        // The two boxes are the input probe and the input work interval.
        assertEquals(2, boxes.size(), "an import bus has only the input row");
        click(boxes.get(0));
        retype("40");
        // Enter commits the probe box, and the new value reaches the bus's settings at once.
        mc.keyPress(GLFW.GLFW_KEY_ENTER, 0, 0);
        assertEquals(40, bus.transferSettings().inputProbe());
        click(boxes.get(1));
        // Typing 0 into the work box and then clicking the probe box commits on focus loss; the
        // work value stays 1.
        retype("0");
        click(boxes.get(0));
        assertEquals(1, bus.transferSettings().inputWork(), "a value below 1 is never sent");
        ClientSupport.snapshot("transfer_panel_speed");
        // Escape closes the panel and returns to the same bus screen instance.
        mc.keyPress(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertSame(busScreen, mc.screen);
        assertEquals("Input: probing every 40 ticks", toolbar("speed").getTooltipMessage().get(1).getString());

        click(toolbar("import_amount"));
        // The amount panel takes typed text without a click on a box first, and closing with
        // Escape commits it as the transfer limit.
        mc.type("1000");
        mc.keyPress(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertEquals(1000, bus.transferSettings().transferLimit());
        assertSame(busScreen, mc.screen);
    }

    @Test
    void interfaceScreenSpreadsItsRowsAndFaceButtonsToggleInputFaces() {
        world.placeInterface(BlockPos.ZERO);
        var host = (EnhancedInterfaceBlockEntity) world.level.getBlockEntity(BlockPos.ZERO);
        var screen = open(BlockPos.ZERO, Direction.UP, EnhancedInterfaceScreen.class);
        for (var semantic : List.of(SlotSemantics.CONFIG, SlotSemantics.STORAGE)) {
            var slots = screen.getMenu().getSlots(semantic);
            // In both the config and storage groups, slot 9 sits 54 pixels below slot 0.
            assertEquals(slots.get(0).y + 54, slots.get(9).y);
        }
        String gear = TransferButtons.label("slot_settings").getString();
        assertEquals(18, widgets(IconButton.class).stream().filter(b -> b.getMessage().getString().equals(gear)).count());
        ClientSupport.snapshot("enhanced_interface");

        click(toolbar("extract"));
        // The extract button opens a panel with one face button per direction, six in all.
        List<InterfaceFaceButton> faces = widgets(InterfaceFaceButton.class);
        assertEquals(6, faces.size());
        InterfaceFaceButton front = faces.get(2);
        // The third face button, labelled Front, toggles the north bit of the interface's input
        // mask; a second click clears it.
        click(front);
        assertEquals(1 << Direction.NORTH.ordinal(), host.transferSettings().inputs());
        ClientSupport.snapshot("transfer_panel_extract");
        assertTrue(front.getMessage().getString().startsWith("Front ("), front.getMessage().getString());
        assertTrue(front.getMessage().getString().endsWith(": Extract"), front.getMessage().getString());
        click(front);
        assertEquals(0, host.transferSettings().inputs());
    }

    @Test
    void stockScreenSetsAnAmountWithinTheSlotLimitAndPerSlotEjectFaces() {
        var iron = AEItemKey.of(Items.IRON_INGOT);
        world.placeInterface(BlockPos.ZERO);
        var host = (EnhancedInterfaceBlockEntity) world.level.getBlockEntity(BlockPos.ZERO);
        // A config amount of 64 in slot 0 is what the stock screen shows when it opens.
        host.getConfig().setStack(0, new GenericStack(iron, 64));
        open(BlockPos.ZERO, Direction.UP, EnhancedInterfaceScreen.class);
        String gear = TransferButtons.label("slot_settings").getString();
        click(widgets(IconButton.class).stream().filter(b -> b.getMessage().getString().equals(gear)).findFirst().orElseThrow());
        // The gear click asks for the stock menu, and this tick lets the client switch screens.
        mc.tick();
        var screen = assertInstanceOf(EnhancedInterfaceStockScreen.class, mc.screen);
        ClientSupport.snapshot("interface_stock");
        var field = widgets(EditBox.class).getFirst();
        var save = widgets(AbstractWidget.class).stream().filter(w -> w.getMessage().getString().equals("gui.ae2.Set")).findFirst().orElseThrow();
        assertEquals("64", field.getValue());
        assertTrue(save.active);

        // Entering text that does not give a valid amount disables the Set button.
        mc.type("-5");
        assertFalse(save.active);
        // One above the menu's maximum amount also disables the Set button, and Enter then leaves
        // the config at 64.
        retype(Long.toString(screen.getMenu().getMaximumAmount() + 1));
        assertFalse(save.active);
        mc.keyPress(GLFW.GLFW_KEY_ENTER, 0, 0);
        assertEquals(64, host.getConfig().getAmount(0));

        click(widgets(InterfaceFaceButton.class).get(2));
        var serverMenu = (EnhancedInterfaceStockMenu) world.player.containerMenu;
        // broadcastChanges syncs the server menu so the north bit shows in its eject face mask.
        serverMenu.broadcastChanges();
        assertEquals(1 << Direction.NORTH.ordinal(), serverMenu.ejectFaces);

        click(field);
        retype("500");
        // A valid 500 committed with Enter updates the config; the next tick shows the client back
        // on the interface screen.
        mc.keyPress(GLFW.GLFW_KEY_ENTER, 0, 0);
        assertEquals(500, host.getConfig().getAmount(0));
        mc.tick();
        assertInstanceOf(EnhancedInterfaceScreen.class, mc.screen, "confirming returns to the interface");
    }
}
