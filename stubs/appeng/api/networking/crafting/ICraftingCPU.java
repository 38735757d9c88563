// Stand-in for AE2's ICraftingCPU.
package appeng.api.networking.crafting;

import appeng.api.config.CpuSelectionMode;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public interface ICraftingCPU {
    boolean isBusy();

    @Nullable
    CraftingJobStatus getJobStatus();

    void cancelJob();

    long getAvailableStorage();

    int getCoProcessors();

    @Nullable
    Component getName();

    CpuSelectionMode getSelectionMode();
}
