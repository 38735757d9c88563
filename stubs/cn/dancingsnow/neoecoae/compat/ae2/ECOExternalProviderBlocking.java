// Stand-in for the ECOExternalProviderBlocking of NeoECOAE before 2.13 (compat package): the providers set to blocking mode.
package cn.dancingsnow.neoecoae.compat.ae2;

import appeng.api.networking.crafting.ICraftingProvider;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class ECOExternalProviderBlocking {
    private static final Set<ICraftingProvider> BLOCKING = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private ECOExternalProviderBlocking() {}

    public static void setEnabled(ICraftingProvider provider, boolean blocking) {
        if (blocking) BLOCKING.add(provider); else BLOCKING.remove(provider);
    }

    public static boolean isEnabled(ICraftingProvider provider) {
        return BLOCKING.contains(provider);
    }
}
