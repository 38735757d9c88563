// Stand-in for AE2's AEBaseBlock.
package appeng.block;

import net.minecraft.world.level.block.Block;

public abstract class AEBaseBlock extends Block {
    protected AEBaseBlock(Properties props) {
        super(props);
    }

    public static Properties metalProps() {
        return Properties.of().strength(2.2f, 11f);
    }
}
