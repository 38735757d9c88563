// Stand-in for AE2's Upgrades: which cards each item accepts, and how many.
package appeng.api.upgrades;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public final class Upgrades {
    private static final Map<Item, Map<Item, Integer>> MAX = new HashMap<>();

    private Upgrades() {
    }

    public static synchronized void add(ItemLike upgradeCard, ItemLike upgradableObject, int maxSupported) {
        MAX.computeIfAbsent(upgradeCard.asItem(), k -> new HashMap<>()).put(upgradableObject.asItem(), maxSupported);
    }

    /**
     * The tooltip group is ignored; AE2 uses it to group machines in the card's tooltip.
     */
    public static void add(ItemLike upgradeCard, ItemLike upgradableObject, int maxSupported, String tooltipGroup) {
        add(upgradeCard, upgradableObject, maxSupported);
    }

    public static int getMaxInstallable(ItemLike card, ItemLike upgradableItem) {
        return MAX.getOrDefault(card.asItem(), Map.of()).getOrDefault(upgradableItem.asItem(), 0);
    }

    public static boolean isUpgradeCardItem(ItemLike card) {
        return MAX.containsKey(card.asItem());
    }
}
