// Stand-in for AE2's CraftingSubmitResult: the outcome of submitting a job to a CPU.
package appeng.crafting.execution;

import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.stacks.GenericStack;

public record CraftingSubmitResult(CraftingSubmitErrorCode errorCode, Object errorDetail, ICraftingLink link)
        implements ICraftingSubmitResult {
    public static final ICraftingSubmitResult INCOMPLETE_PLAN = simple(CraftingSubmitErrorCode.INCOMPLETE_PLAN);
    public static final ICraftingSubmitResult NO_CPU_FOUND = simple(CraftingSubmitErrorCode.NO_CPU_FOUND);
    /**
     * This error carries no detail here; AE2 builds it through a factory that attaches the counts
     * of unsuitable CPUs.
     */
    public static final ICraftingSubmitResult NO_SUITABLE_CPU_FOUND = simple(CraftingSubmitErrorCode.NO_SUITABLE_CPU_FOUND);
    public static final ICraftingSubmitResult CPU_BUSY = simple(CraftingSubmitErrorCode.CPU_BUSY);
    public static final ICraftingSubmitResult CPU_OFFLINE = simple(CraftingSubmitErrorCode.CPU_OFFLINE);
    public static final ICraftingSubmitResult CPU_TOO_SMALL = simple(CraftingSubmitErrorCode.CPU_TOO_SMALL);

    private static ICraftingSubmitResult simple(CraftingSubmitErrorCode code) {
        return new CraftingSubmitResult(code, null, null);
    }

    public static ICraftingSubmitResult successful(ICraftingLink link) {
        return new CraftingSubmitResult(null, null, link);
    }

    public static ICraftingSubmitResult missingIngredient(GenericStack missing) {
        return new CraftingSubmitResult(CraftingSubmitErrorCode.MISSING_INGREDIENT, missing, null);
    }
}
