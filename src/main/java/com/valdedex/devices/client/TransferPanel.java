/*
 * A layered screen that edits one page of a device's transfer settings: which faces extraction
 * pulls from, probe and work tick intervals, or a transfer amount. init measures label and number
 * widths to size and centre the panel, then adds either a face grid or NumberBox fields kept in
 * the fields map. Each tick, every box re-reads the menu's stored value unless the user has typed
 * in it. A box sends its edit through menu.editTransfer when it loses focus, when Enter is
 * pressed, or when the panel closes while the player's open container is still this menu; that
 * close then pops back to the screen layer underneath.
 */
package com.valdedex.devices.client;

import appeng.client.gui.Icon;
import appeng.client.gui.style.BackgroundGenerator;
import appeng.client.gui.widgets.AE2Button;
import appeng.helpers.InterfaceLogicHost;

import com.valdedex.devices.TransferMenu;
import com.valdedex.devices.TransferSettings;
import com.valdedex.devices.interfaceblock.EnhancedInterfaceMenu;

import java.util.EnumMap;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** A panel that edits one page of transfer settings at a time. */
final class TransferPanel extends Screen {
    /**
     * Layout offsets in GUI pixels, measured from the panel's top-left corner; FIELD_Y is where
     * the first field row or the face grid starts, and ROW_STEP is the gap between the speed
     * page's input and output rows.
     */
    private static final int PADDING = 8;
    private static final int GAP = 6;
    private static final int LABEL_Y = 22;
    private static final int FIELD_Y = 35;
    private static final int FIELD_HEIGHT = 16;
    private static final int ROW_STEP = 22;
    private static final int BACK_HEIGHT = 18;
    private static final int INK = -12501164;

    /**
     * Each page carries the icon shown for it; the AMOUNT title reads import_amount only for
     * IMPORT devices, so INTERFACE and EXPORT both get export_amount.
     */
    enum Page {
        EXTRACT(Icon.FILTER_ON_EXTRACT_ENABLED),
        SPEED(Icon.SCHEDULING_ROUND_ROBIN),
        AMOUNT(Icon.SORT_BY_AMOUNT);

        final Icon icon;

        Page(Icon icon) {
            this.icon = icon;
        }

        Component title(TransferMenu menu) {
            return TransferButtons.label(switch (this) {
                case EXTRACT -> "extract";
                case SPEED -> "speed";
                case AMOUNT -> menu.kind() == TransferSettings.Kind.IMPORT ? "import_amount" : "export_amount";
            });
        }
    }

    private final TransferMenu menu;
    private final Page page;
    /**
     * Is not cleared when init runs again, so addField can find the box that held a field before
     * the rebuild; tick and onClose walk every value.
     */
    private final EnumMap<TransferSettings.Field, NumberBox> fields = new EnumMap<>(TransferSettings.Field.class);
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    private int footerY;
    private int probeX;
    private int workX;
    /**
     * Shared by all boxes, so the footer warning reflects whichever box was typed in or committed
     * last.
     */
    private boolean invalid;

    TransferPanel(TransferMenu menu, Page page) {
        super(page.title(menu));
        this.menu = menu;
        this.page = page;
    }

    @Override
    protected void init() {
        // Content width is the widest of the title and the page's own labels or fields; the panel
        // adds PADDING on each side and a footer row for the back button below the content.
        var back = Component.translatable("gui.back");
        var backWidth = Math.max(40, this.font.width(back) + 12);
        var contentWidth = this.font.width(this.title);
        var contentBottom = FIELD_Y + FIELD_HEIGHT;
        int fieldWidth = 0;
        if (this.page == Page.EXTRACT) {
            contentWidth = Math.max(contentWidth, Math.max(InterfaceFaceButton.GRID_WIDTH, this.font.width(TransferButtons.label("choose_inputs"))));
            contentBottom = FIELD_Y + InterfaceFaceButton.GRID_HEIGHT;
        } else {
            // On numeric pages the invalid warning sits to the left of the back button in the
            // footer, so the content must fit both side by side.
            contentWidth = Math.max(contentWidth, this.font.width(TransferButtons.label("invalid")) + GAP + backWidth);
            if (this.page == Page.AMOUNT) {
                // The amount box spans the whole content width, so that width must fit the digits
                // of Long.MAX_VALUE plus 10 px for the box's inner padding.
                contentWidth = Math.max(contentWidth, Math.max(
                        this.font.width(TransferButtons.label("amount_units")),
                        this.font.width(Long.toString(Long.MAX_VALUE)) + 10));
            } else {
                var rowLabelWidth = Math.max(this.font.width(TransferButtons.label("input")),
                        this.font.width(TransferButtons.label("output")));
                // Each speed column must hold a 10-digit int and its heading, and the row needs a
                // row label plus two GAP+field columns.
                fieldWidth = Math.max(this.font.width(Integer.toString(Integer.MAX_VALUE)) + 10,
                        Math.max(this.font.width(TransferButtons.label("probe_ticks")),
                                this.font.width(TransferButtons.label("work_ticks"))));
                contentWidth = Math.max(contentWidth, rowLabelWidth + 2 * (GAP + fieldWidth));
                // An INTERFACE device shows both an input and an output row, so the content grows
                // by one ROW_STEP.
                if (this.menu.kind() == TransferSettings.Kind.INTERFACE) {
                    contentBottom += ROW_STEP;
                }
            }
        }
        this.panelWidth = Math.max(contentWidth, backWidth) + 2 * PADDING;
        // Worked example: a single row of fields gives contentBottom = 35 + 16 = 51 and a panel
        // height of 51 + 6 + 18 + 8 = 83; an interface speed page adds 22 for 105.
        this.panelHeight = contentBottom + GAP + BACK_HEIGHT + PADDING;
        // Centred with integer division, so an odd leftover pixel goes to the right and bottom.
        this.left = (width - panelWidth) / 2;
        this.top = (height - panelHeight) / 2;
        this.footerY = top + contentBottom + GAP;

        if (this.page == Page.EXTRACT) {
            // The extract page casts the menu to EnhancedInterfaceMenu and its host to
            // InterfaceLogicHost, so opening it on any other menu throws ClassCastException; each
            // grid toggle sends a FACE edit carrying 1 or 0 and the face.
            var host = ((InterfaceLogicHost) ((EnhancedInterfaceMenu) this.menu).getHost()).getBlockEntity();
            InterfaceFaceButton.addGrid(left + (panelWidth - InterfaceFaceButton.GRID_WIDTH) / 2,
                    top + FIELD_Y, host, true,
                    () -> this.menu.transferValues().inputs(),
                    edit -> this.menu.editTransfer(new TransferSettings.Edit(TransferSettings.Field.FACE,
                            edit.enabled() ? 1L : 0L, edit.face())),
                    widget -> this.addRenderableWidget(widget));
        } else if (this.page == Page.AMOUNT) {
            // The content width is passed as the box width so the amount box fills the panel
            // between the paddings.
            var amount = this.addField(TransferSettings.Field.AMOUNT, left + PADDING, top + FIELD_Y, contentWidth);
            this.setInitialFocus(amount);
            // Runs after setInitialFocus, so the whole pre-filled number is selected when the
            // panel opens.
            amount.setHighlightPos(0); // select the pre-filled digits so typing replaces them
        } else {
            int y = top + FIELD_Y;
            // The work column is right-aligned to the inner edge and the probe column sits GAP to
            // its left; renderBackground draws the column headings at these same X positions.
            this.workX = left + panelWidth - PADDING - fieldWidth;
            this.probeX = workX - GAP - fieldWidth;
            // y advances only after an input row, so an EXPORT device's output row lands on the
            // first row.
            if (this.menu.kind() != TransferSettings.Kind.EXPORT) {
                this.addField(TransferSettings.Field.INPUT_PROBE, probeX, y, fieldWidth);
                this.addField(TransferSettings.Field.INPUT_WORK, workX, y, fieldWidth);
                y += ROW_STEP;
            }
            if (this.menu.kind() != TransferSettings.Kind.IMPORT) {
                this.addField(TransferSettings.Field.OUTPUT_PROBE, probeX, y, fieldWidth);
                this.addField(TransferSettings.Field.OUTPUT_WORK, workX, y, fieldWidth);
            }
        }

        // Centred on the extract page; right-aligned elsewhere to leave the footer's left side for
        // the invalid warning.
        int backX = this.page == Page.EXTRACT ? (panelWidth - backWidth) / 2 : panelWidth - PADDING - backWidth;
        this.addRenderableWidget(new AE2Button(left + backX, footerY, backWidth, BACK_HEIGHT, back,
                ignored -> this.onClose()));
    }

    @Override
    public void tick() {
        // Once the player has no open container, or a different one, the panel closes; onClose
        // sees the same mismatch and sends no edits.
        if (this.minecraft.player == null || this.minecraft.player.containerMenu != this.menu) {
            this.onClose();
        } else {
            this.fields.values().forEach(NumberBox::refresh);
        }
    }

    /**
     * After a rebuild such as a resize, a box the user had edited keeps its typed text; otherwise
     * it is filled from the stored value and left unedited.
     */
    private NumberBox addField(TransferSettings.Field field, int x, int y, int boxWidth) {
        var previous = this.fields.get(field);
        var box = new NumberBox(field, x, y, boxWidth);
        if (previous != null && previous.edited) {
            // setValue fires the responder, which marks the new box edited again and recomputes
            // the invalid flag.
            box.setValue(previous.getValue());
        } else {
            box.reset();
        }
        this.fields.put(field, this.addRenderableWidget(box));
        return box;
    }

    /**
     * Reads the menu's current numeric value for a field; FACE and any other non-numeric field
     * throw, so only the five numeric fields may be passed.
     */
    private long value(TransferSettings.Field field) {
        var settings = this.menu.transferValues();
        return switch (field) {
            case INPUT_PROBE -> settings.inputProbe();
            case INPUT_WORK -> settings.inputWork();
            case OUTPUT_PROBE -> settings.outputProbe();
            case OUTPUT_WORK -> settings.outputWork();
            case AMOUNT -> settings.transferLimit();
            default -> throw new IllegalArgumentException("Not a numeric transfer setting");
        };
    }

    private final class NumberBox extends EditBox {
        private final TransferSettings.Field field;
        /**
         * Set by the responder on any text change; while true, refresh stops overwriting the text,
         * and commit has something to send.
         */
        private boolean edited;

        NumberBox(TransferSettings.Field field, int x, int y, int boxWidth) {
            super(TransferPanel.this.font, x, y, boxWidth, FIELD_HEIGHT,
                    field == TransferSettings.Field.AMOUNT ? TransferPanel.this.title
                            : TransferButtons.label(field.name().toLowerCase(Locale.ROOT)));
            this.field = field;
            // 10 characters fits any int; amount text longer than a long fails to parse and counts
            // as invalid.
            this.setMaxLength(field == TransferSettings.Field.AMOUNT ? 32 : 10);
            this.setResponder(text -> {
                this.edited = true;
                // For example, "0", "-5", empty text or "2147483648" in a speed box all parse
                // below 1, so the warning shows and the text takes the warning colour.
                TransferPanel.this.invalid = this.parsed() < 1;
                this.setTextColor(TransferPanel.this.invalid ? -34953 : -855310);
            });
        }

        /**
         * Speed fields parse as int, so values above Integer.MAX_VALUE fail; every failure returns
         * 0, which all callers treat as invalid.
         */
        private long parsed() {
            try {
                return this.field == TransferSettings.Field.AMOUNT ? Long.parseLong(this.getValue())
                        : Integer.parseInt(this.getValue());
            } catch (NumberFormatException ignored) {
                return 0; // non-numeric or out-of-range text
            }
        }

        private void reset() {
            this.setValue(Long.toString(value(this.field)));
            // Cleared after setValue, because setValue's responder has just set it to true.
            this.edited = false;
        }

        void refresh() {
            // Follow changes to the stored value unless the user is editing
            if (!this.edited && this.parsed() != value(this.field)) {
                this.reset();
                // Reselects the refreshed text in a focused box so typing replaces it, as it does
                // after init.
                if (this.isFocused()) {
                    this.setHighlightPos(0);
                }
            }
        }

        /**
         * Sends an edit only for a positive value that differs from the stored one, then reloads
         * the box from the stored value; until the menu reports the change that may still be the
         * old number, and refresh follows it later.
         */
        void commit() {
            if (!this.edited) {
                return;
            }
            long number = this.parsed();
            if (number > 0 && number != value(this.field)) {
                TransferPanel.this.menu.editTransfer(new TransferSettings.Edit(this.field, number, 0));
            }
            this.reset();
            // Overrides the flag that reset's responder computed from the stored value, so
            // committing "0" restores the stored number but keeps the warning visible.
            TransferPanel.this.invalid = number <= 0;
        }

        @Override
        public void setFocused(boolean focus) {
            // Committing on blur means clicking into another box or elsewhere sends the edit.
            if (!focus && this.isFocused()) {
                this.commit();
            }
            super.setFocused(focus);
        }
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Enter commits without moving focus and reselects the text for the next entry.
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER)
                && this.getFocused() instanceof NumberBox box) {
            box.commit();
            box.setHighlightPos(0);
            return true;
        }
        return super.keyPressed(key, scan, modifiers); // ESC still closes; keys reach the focused box
    }

    @Override
    public void onClose() {
        // Edits are sent only while this menu is still open, and the device screen under this
        // layer comes back; a close caused by the menu changing drops them and clears the screen.
        if (this.minecraft.player != null && this.minecraft.player.containerMenu == this.menu) {
            // Commits every box before popGuiLayer returns to the screen beneath, which stays
            // open.
            this.fields.values().forEach(NumberBox::commit);
            this.minecraft.popGuiLayer();
            return;
        }
        // The default close path clears the screen without committing anything.
        super.onClose();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen behind the panel with a translucent fill.
        graphics.fill(0, 0, width, height, 0x78000000);
        BackgroundGenerator.draw(panelWidth, panelHeight, graphics, left, top);
        graphics.drawString(this.font, this.title, left + PADDING, top + PADDING, INK, false);
        if (this.page == Page.EXTRACT) {
            graphics.drawString(this.font, TransferButtons.label("choose_inputs"), left + PADDING, top + LABEL_Y, INK, false);
        } else if (this.page == Page.AMOUNT) {
            graphics.drawString(this.font, TransferButtons.label("amount_units"), left + PADDING, top + LABEL_Y, INK, false);
        } else if (this.page == Page.SPEED) {
            graphics.drawString(this.font, TransferButtons.label("probe_ticks"), this.probeX, top + LABEL_Y, INK, false);
            graphics.drawString(this.font, TransferButtons.label("work_ticks"), this.workX, top + LABEL_Y, INK, false);
            // Centres the row labels on the boxes; with a 9-pixel line height that is (16 - 9) / 2
            // = 3 px down.
            int y = top + FIELD_Y + (FIELD_HEIGHT - this.font.lineHeight) / 2;
            if (this.menu.kind() != TransferSettings.Kind.EXPORT) {
                graphics.drawString(this.font, TransferButtons.label("input"), left + PADDING, y, INK, false);
                y += ROW_STEP;
            }
            if (this.menu.kind() != TransferSettings.Kind.IMPORT) {
                graphics.drawString(this.font, TransferButtons.label("output"), left + PADDING, y, INK, false);
            }
        }
        if (this.invalid) {
            // Vertically centred in the footer row beside the back button.
            graphics.drawString(this.font, TransferButtons.label("invalid"), left + PADDING,
                    footerY + (BACK_HEIGHT - this.font.lineHeight) / 2, -6279634, false);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running in single player while the panel is open.
        return false;
    }
}
