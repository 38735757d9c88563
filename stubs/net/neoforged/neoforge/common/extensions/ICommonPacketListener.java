// Stand-in for NeoForge's ICommonPacketListener: one side of a connection (in process here).
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public interface ICommonPacketListener {
    default ConnectionType getConnectionType() { return ConnectionType.NEOFORGE; }

    default boolean hasChannel(CustomPacketPayload.Type<?> type) { return NetworkRegistry.hasChannel(type); }
}
