// Stand-in for AE2's IPartitionList: a bus filter built from its config keys.
package appeng.util.prioritylist;

import appeng.api.config.FuzzyMode;
import appeng.api.config.IncludeExclude;
import appeng.api.stacks.AEKey;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public interface IPartitionList {
    boolean isListed(AEKey input);

    boolean isEmpty();

    default boolean matchesFilter(AEKey key, IncludeExclude mode) {
        if (isEmpty()) return true;
        return isListed(key) == (mode == IncludeExclude.WHITELIST);
    }

    static IPartitionList of(List<AEKey> keys, @Nullable FuzzyMode fuzzy) {
        return new IPartitionList() {
            @Override
            public boolean isListed(AEKey input) {
                for (var key : keys) if (key.equals(input) || fuzzy != null && key.fuzzyEquals(input, fuzzy)) return true;
                return false;
            }

            @Override
            public boolean isEmpty() {
                return keys.isEmpty();
            }
        };
    }
}
