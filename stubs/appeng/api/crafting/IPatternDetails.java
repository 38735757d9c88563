// Stand-in for AE2's IPatternDetails: only the members this mod calls.
package appeng.api.crafting;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import java.util.List;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public interface IPatternDetails {
    AEItemKey getDefinition();

    IInput[] getInputs();

    List<GenericStack> getOutputs();

    default GenericStack getPrimaryOutput() {
        return getOutputs().get(0);
    }

    interface IInput {
        GenericStack[] getPossibleInputs();

        long getMultiplier();

        default boolean isValid(AEKey input, Level level) {
            for (var stack : getPossibleInputs()) if (stack.what().equals(input)) return true;
            return false;
        }

        /**
         * Null unless overridden; AE2 crafting patterns can report a leftover container, such as
         * an empty bucket.
         */
        @Nullable
        default AEKey getRemainingKey(AEKey template) {
            return null;
        }
    }
}
