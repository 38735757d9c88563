// Stand-in for AE2's SlotSemantics.
package appeng.menu;

public final class SlotSemantics {
    /**
     * This stub defines only six semantics, while AE2 defines many more, such as crafting and
     * pattern slots.
     */
    public static final SlotSemantic PLAYER_INVENTORY = new SlotSemantic("PLAYER_INVENTORY", true);
    public static final SlotSemantic PLAYER_HOTBAR = new SlotSemantic("PLAYER_HOTBAR", true);
    public static final SlotSemantic CONFIG = new SlotSemantic("CONFIG", false);
    public static final SlotSemantic STORAGE = new SlotSemantic("STORAGE", false);
    public static final SlotSemantic UPGRADE = new SlotSemantic("UPGRADE", false);
    public static final SlotSemantic MACHINE_OUTPUT = new SlotSemantic("MACHINE_OUTPUT", false);

    private SlotSemantics() {
    }
}
