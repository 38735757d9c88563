// Stand-in for AE2's PartItem: places its part on the clicked face, into a cable bus.
package appeng.items.parts;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.AEBlocks;
import java.util.function.Function;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public class PartItem<T extends IPart> extends Item implements IPartItem<T> {
    private final Class<T> partClass;
    private final Function<IPartItem<T>, T> factory;

    public PartItem(Properties properties, Class<T> partClass, Function<IPartItem<T>, T> factory) {
        super(properties);
        this.partClass = partClass;
        this.factory = factory;
    }

    @Override
    public Class<T> getPartClass() {
        return partClass;
    }

    @Override
    public T createPart() {
        return factory.apply(this);
    }

    /**
     * The part is placed directly, with no collision, permission or sound handling, unlike AE2,
     * which sends part placement through its own placement logic.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        var level = context.getLevel();
        var pos = context.getClickedPos();
        var side = context.getClickedFace();
        if (!(level.getBlockEntity(pos) instanceof CableBusBlockEntity host) || host.getPart(side) != null) {
            pos = pos.relative(side);
            side = side.getOpposite();
            if (!(level.getBlockEntity(pos) instanceof CableBusBlockEntity)) {
                if (!level.getBlockState(pos).canBeReplaced()) return InteractionResult.FAIL;
                if (!level.isClientSide()) level.setBlockAndUpdate(pos, AEBlocks.CABLE_BUS.defaultBlockState());
            }
        }
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        var bus = (CableBusBlockEntity) level.getBlockEntity(pos);
        if (bus == null || bus.getPart(side) != null) return InteractionResult.FAIL;
        bus.addPart(this, side);
        if (context.getPlayer() == null || !context.getPlayer().isCreative()) context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
