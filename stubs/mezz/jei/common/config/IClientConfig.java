// Stand-in for JEI's IClientConfig: the mod calls none of its settings.
package mezz.jei.common.config;

public interface IClientConfig {
}
