/*
 * Starts the mod through the test launcher and checks what it registered: a block, a block entity
 * type, a menu, the order of its items in AE2's main tab, the loaded config spec, a network
 * payload and a mixin applied to AE2's tick tracker. A second test checks that readStartupMode
 * reads the planner switch from the config folder first and falls back to the default configs.
 */
package com.valdedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import com.valdedex.config.ConfigFileMigration;

import host.Launcher;
import host.MixinHostLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start: what the mod registers when the host loads it, with its mixins applied. */
class ValdeDexStartTest {
    @Test
    void startRegistersTheModsPartsConfigPayloadsAndMixins() {
        // Has to run before the registry checks so they are filled.
        Launcher.start();
        assertTrue(BuiltInRegistries.BLOCK.containsKey(ValdeDex.id("giant_tnt_part")));
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(ValdeDex.id("enhanced_interface")));
        assertTrue(BuiltInRegistries.MENU.containsKey(ValdeDex.id("enhanced_interface_stock_amount")));
        // Items go to AE2's main tab only after the registries are filled.
        assertEquals(List.of("enhanced_interface", "enhanced_import_bus", "enhanced_export_bus", "giant_tnt"),
                Launcher.mainTab().getEntries().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList());
        assertTrue(Config.SPEC.isLoaded());
        assertTrue(NetworkRegistry.payloads().containsKey(ValdeDex.id("grid_planning_menu")));
        // An empty set as default makes an unmixed target fail on contains instead of throwing.
        assertTrue(MixinHostLoader.appliedMixins().getOrDefault("appeng.me.service.helpers.TickTracker", Set.of())
                .contains("com.valdedex.mixin.EnhancedDeviceTickTrackerMixin"));
    }

    @Test
    void startupModeReadsTheConfigFolderFirstThenTheDefaults(@TempDir Path dir) throws IOException {
        Path config = Files.createDirectories(dir.resolve("config"));
        Path defaults = Files.createDirectories(dir.resolve("defaultconfigs"));
        // Neither folder holds the file yet, so the result is false.
        assertFalse(ConfigFileMigration.readStartupMode(config, defaults));
        Files.writeString(defaults.resolve("valdedex-common.toml"), "enableAelisPlanner = true\n");
        assertTrue(ConfigFileMigration.readStartupMode(config, defaults));
        // The config folder now says false while the defaults say true, and the config folder
        // wins.
        Files.writeString(config.resolve("valdedex-common.toml"), "enableAelisPlanner = false\n");
        assertFalse(ConfigFileMigration.readStartupMode(config, defaults));
    }
}
