// Stand-in for AE2's AEBaseBlockItem.
package appeng.block;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

public class AEBaseBlockItem extends BlockItem {
    public AEBaseBlockItem(Block id, Properties props) {
        super(id, props);
    }
}
