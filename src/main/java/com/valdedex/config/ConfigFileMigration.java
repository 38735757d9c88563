package com.valdedex.config;

import java.nio.file.Files;
import java.nio.file.Path;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.valdedex.Config;

/** Reads settings straight from the config files, for use before FML has loaded the config. */
public final class ConfigFileMigration {
	static final String FILE_NAME = "valdedex-common.toml";

	private ConfigFileMigration() {
	}

	/**
	 * The planner switch from the common config in configDir, else in defaultConfigDir; false when
	 * neither file holds it.
	 */
	public static boolean readStartupMode(Path configDir, Path defaultConfigDir) {
		for (Path dir : new Path[] {configDir, defaultConfigDir}) {
			Path file = dir.resolve(FILE_NAME);
			if (!Files.isRegularFile(file)) continue;
			try (var config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build()) {
				config.load();
				if (config.get(Config.ENABLE_AELIS_PLANNER.getPath()) instanceof Boolean enabled)
					return enabled;
			} catch (RuntimeException unreadable) {
				// A broken file is skipped like a missing one.
			}
		}
		return false;
	}
}
