// Stand-in for AE2's AEBaseMenu: slot semantics, client actions (JSON, as AE2 sends them) and @GuiSync fields copied to the client copy.
package appeng.menu;

import appeng.menu.guisync.GuiSync;
import appeng.menu.guisync.PacketWritable;
import appeng.menu.locator.MenuHostLocator;
import com.google.gson.Gson;
import io.netty.buffer.Unpooled;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jetbrains.annotations.Nullable;

public abstract class AEBaseMenu extends net.minecraft.world.inventory.AbstractContainerMenu {
    private static final Gson GSON = new Gson();

    private final Inventory playerInventory;
    private final Object host;
    private final Map<Slot, SlotSemantic> semantics = new HashMap<>();
    private final Map<String, Consumer<String>> clientActions = new HashMap<>();
    private MenuHostLocator locator;
    private boolean returnedFromSubScreen;
    /** The copy of this menu on the other side; client actions go to it and synced fields are copied into it. */
    @Nullable
    public AEBaseMenu peer;

    public AEBaseMenu(MenuType<?> menuType, int id, Inventory playerInventory, Object host) {
        super(menuType, id);
        this.playerInventory = playerInventory;
        this.host = host;
    }

    public Object getHost() {
        return host;
    }

    public Object getTarget() {
        return host;
    }

    public Player getPlayer() {
        return playerInventory.player;
    }

    public Inventory getPlayerInventory() {
        return playerInventory;
    }

    public boolean isClientSide() {
        return getPlayer().level().isClientSide();
    }

    public boolean isServerSide() {
        return !isClientSide();
    }

    public MenuHostLocator getLocator() {
        return locator;
    }

    public void setLocator(MenuHostLocator locator) {
        this.locator = locator;
    }

    public boolean isReturnedFromSubScreen() {
        return returnedFromSubScreen;
    }

    public void setReturnedFromSubScreen(boolean returnedFromSubScreen) {
        this.returnedFromSubScreen = returnedFromSubScreen;
    }

    @Override
    public boolean stillValid(Player player) {
        if (host instanceof BlockEntity be) {
            return !be.isRemoved() && be.getLevel() == player.level() && be.getLevel().getBlockEntity(be.getBlockPos()) == be;
        }
        return true;
    }

    protected Slot addSlot(Slot slot, SlotSemantic semantic) {
        addSlot(slot);
        semantics.put(slot, semantic);
        return slot;
    }

    @Nullable
    public SlotSemantic getSlotSemantic(Slot slot) {
        return semantics.get(slot);
    }

    public List<Slot> getSlots(SlotSemantic semantic) {
        var result = new ArrayList<Slot>();
        for (var slot : slots) if (semantics.get(slot) == semantic) result.add(slot);
        return result;
    }

    protected void createPlayerInventorySlots(Inventory inventory) {
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 0, 0), SlotSemantics.PLAYER_HOTBAR);
        for (int i = 9; i < 36; i++) addSlot(new Slot(inventory, i, 0, 0), SlotSemantics.PLAYER_INVENTORY);
    }

    protected <T> void registerClientAction(String name, Class<T> argClass, Consumer<T> handler) {
        clientActions.put(name, json -> handler.accept(GSON.fromJson(json, argClass)));
    }

    protected void registerClientAction(String name, Runnable handler) {
        clientActions.put(name, json -> handler.run());
    }

    protected void sendClientAction(String action) {
        sendClientAction(action, null);
    }

    protected <T> void sendClientAction(String action, @Nullable T arg) {
        // The peer menu is called directly, and the action is silently dropped when no peer is
        // linked, where AE2 sends a packet to the server.
        if (peer != null) peer.receiveClientAction(action, arg == null ? null : GSON.toJson(arg));
    }

    /** What the server does with a client action packet. */
    public void receiveClientAction(String action, @Nullable String json) {
        var handler = clientActions.get(action);
        if (handler == null) throw new IllegalArgumentException("Unknown client action " + action);
        handler.accept(json);
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        if (isServerSide() && peer != null) {
            try {
                // Every @GuiSync field is copied on each call, with no change check and no packet,
                // whereas AE2 sends only the fields that changed.
                for (var field : syncedFields(getClass()).values()) field.set(peer, transfer(field.get(this)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** PacketWritable values pass through a buffer and their buffer constructor, as on the network. */
    private static Object transfer(Object value) throws ReflectiveOperationException {
        if (!(value instanceof PacketWritable writable)) return value;
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), null);
        writable.writeToPacket(buffer);
        return value.getClass().getConstructor(RegistryFriendlyByteBuf.class).newInstance(buffer);
    }

    private static Map<Integer, Field> syncedFields(Class<?> type) {
        var fields = new TreeMap<Integer, Field>();
        for (var c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (var field : c.getDeclaredFields()) {
                var sync = field.getAnnotation(GuiSync.class);
                if (sync != null && fields.putIfAbsent(sync.value(), field) != null) {
                    throw new IllegalStateException("Duplicate @GuiSync id " + sync.value() + " in " + type.getName());
                }
                if (sync != null) field.setAccessible(true);
            }
        }
        return fields;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        var slot = getSlot(index);
        if (!slot.hasItem() || !slot.mayPickup(player)) return ItemStack.EMPTY;
        var stack = slot.getItem().copy();
        var playerSide = semantics.get(slot) != null && semantics.get(slot).playerSide();
        for (var target : slots) {
            var sem = semantics.get(target);
            if (stack.isEmpty() || target == slot || sem == null || sem.playerSide() == playerSide || !target.mayPlace(stack)) continue;
            var there = target.getItem();
            if (there.isEmpty() || ItemStack.isSameItemSameComponents(there, stack)) {
                int move = Math.min(stack.getCount(), target.getMaxStackSize(stack) - there.getCount());
                if (move > 0) {
                    target.set(stack.copyWithCount(there.getCount() + move));
                    stack.shrink(move);
                }
            }
        }
        slot.set(stack);
        return ItemStack.EMPTY;
    }
}
