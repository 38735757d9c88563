// Stand-in for AE2's AEBlocks: the cable bus that holds parts, with its block entity type.
package appeng.core.definitions;

import appeng.block.networking.CableBusBlock;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.AppEng;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class AEBlocks {
    public static final CableBusBlock CABLE_BUS = new CableBusBlock();
    public static final BlockEntityType<CableBusBlockEntity> CABLE_BUS_ENTITY =
            new BlockEntityType<>(CableBusBlockEntity::new, Set.of(CABLE_BUS));

    static {
        Registry.register(BuiltInRegistries.BLOCK, AppEng.makeId("cable_bus"), CABLE_BUS);
        CABLE_BUS.setBlockEntity(CableBusBlockEntity.class, CABLE_BUS_ENTITY, null, null);
    }

    private AEBlocks() {
    }
}
