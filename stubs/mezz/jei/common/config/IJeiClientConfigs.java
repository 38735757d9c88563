// Stand-in for JEI's IJeiClientConfigs: only the member this mod calls.
package mezz.jei.common.config;

public interface IJeiClientConfigs {
    IClientConfig getClientConfig();
}
