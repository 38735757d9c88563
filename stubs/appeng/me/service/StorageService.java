// Stand-in for AE2's StorageService: the grid's in-memory network storage.
package appeng.me.service;

import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.me.storage.NetworkStorage;

public class StorageService implements IStorageService {
    private final NetworkStorage storage = new NetworkStorage();

    @Override
    public MEStorage getInventory() {
        return storage;
    }

    @Override
    public KeyCounter getCachedInventory() {
        // This is read live here, whereas AE2 refreshes this cached inventory once per tick.
        return storage.getAvailableStacks();
    }

    public void absorb(StorageService other) {
        storage.absorb(other.storage);
    }
}
