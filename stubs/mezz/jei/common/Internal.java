// Stand-in for JEI's Internal: the client config holder the mod reads by reflection.
package mezz.jei.common;

import mezz.jei.common.config.IClientConfig;
import mezz.jei.common.config.IJeiClientConfigs;

public final class Internal {
    private static final IClientConfig CLIENT_CONFIG = new IClientConfig() {
    };

    public static IJeiClientConfigs getJeiClientConfigs() {
        return () -> CLIENT_CONFIG;
    }
}
