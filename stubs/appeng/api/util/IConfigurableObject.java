// Stand-in for AE2's IConfigurableObject.
package appeng.api.util;

public interface IConfigurableObject {
    IConfigManager getConfigManager();
}
