// Stand-in for AE2's ICraftingService.
package appeng.api.networking.crafting;

import appeng.api.networking.IGridService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import java.util.concurrent.Future;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public interface ICraftingService extends IGridService {
    Future<ICraftingPlan> beginCraftingCalculation(Level level, ICraftingSimulationRequester simRequester,
            AEKey craftWhat, long amount, CalculationStrategy strategy);

    ICraftingSubmitResult submitJob(ICraftingPlan job, @Nullable ICraftingRequester requestingMachine,
            @Nullable ICraftingCPU target, boolean prioritizePower, IActionSource src);

    /**
     * Here these defaults find no patterns and report nothing emitted, requested or craftable,
     * whereas AE2's service answers from the grid's patterns.
     */
    default java.util.Collection<appeng.api.crafting.IPatternDetails> getCraftingFor(AEKey whatToCraft) {
        return java.util.List.of();
    }

    com.google.common.collect.ImmutableSet<ICraftingCPU> getCpus();

    default boolean canEmitFor(AEKey what) {
        return false;
    }

    default boolean isRequesting(AEKey what) {
        return false;
    }

    default long getRequestedAmount(AEKey what) {
        return 0;
    }

    default boolean isCraftable(AEKey what) {
        return false;
    }
}
