// Stand-in for AE2's IGrid.
package appeng.api.networking;

import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;
import appeng.api.networking.ticking.ITickManager;

public interface IGrid {
    <C extends IGridService> C getService(Class<C> serviceClass);

    Iterable<IGridNode> getNodes();

    IGridNode getPivot();

    default int size() {
        return isEmpty() ? 0 : com.google.common.collect.Iterables.size(getNodes());
    }

    /**
     * Always false in this stub; AE2's grid reports empty when it holds no nodes.
     */
    default boolean isEmpty() {
        return false;
    }

    default ITickManager getTickManager() {
        return getService(ITickManager.class);
    }

    default IStorageService getStorageService() {
        return getService(IStorageService.class);
    }

    default IEnergyService getEnergyService() {
        return getService(IEnergyService.class);
    }

    default ICraftingService getCraftingService() {
        return getService(ICraftingService.class);
    }
}
