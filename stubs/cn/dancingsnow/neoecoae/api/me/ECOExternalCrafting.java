// Stand-in for NeoECOAE's ECOExternalCrafting: which AE2 CPU logics NeoECOAE dispatches itself.
package cn.dancingsnow.neoecoae.api.me;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class ECOExternalCrafting {
    private static final Set<Object> OWNED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private ECOExternalCrafting() {}

    public static void claim(Object logic) {
        OWNED.add(logic);
    }

    public static boolean ownsDispatch(Object logic) {
        return OWNED.contains(logic);
    }
}
