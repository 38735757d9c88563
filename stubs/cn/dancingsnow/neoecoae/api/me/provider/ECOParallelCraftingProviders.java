// Stand-in for NeoECOAE's ECOParallelCraftingProviders: finds the parallel side of a grid crafting provider.
package cn.dancingsnow.neoecoae.api.me.provider;

public final class ECOParallelCraftingProviders {
    private ECOParallelCraftingProviders() {}

    public static ECOParallelCraftingProvider find(Object provider) {
        return provider instanceof ECOParallelCraftingProvider parallel ? parallel : null;
    }
}
