// Stand-in for FML's IExtensionPoint: marks a mod extension such as the config screen factory.
package net.neoforged.fml;

public interface IExtensionPoint {
}
