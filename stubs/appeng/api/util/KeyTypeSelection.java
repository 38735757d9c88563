// Stand-in for AE2's KeyTypeSelection: which key types a device handles.
package appeng.api.util;

import appeng.api.stacks.AEKeyType;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public final class KeyTypeSelection {
    private final Map<AEKeyType, Boolean> enabled = new LinkedHashMap<>();

    public KeyTypeSelection(Iterable<AEKeyType> types) {
        for (var type : types) enabled.put(type, true);
    }

    public Map<AEKeyType, Boolean> enabled() {
        return enabled;
    }

    public Predicate<AEKeyType> enabledPredicate() {
        return type -> enabled.getOrDefault(type, false);
    }
}
