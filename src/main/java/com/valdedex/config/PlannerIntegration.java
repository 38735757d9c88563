package com.valdedex.config;

import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

/** Effective planner mode: a value sent by the server wins over the local or API-set value. */
public final class PlannerIntegration {
	/**
	 * Starts false whenever FML's config directory is set, so only applyConfig or enableFromApi
	 * can turn it on afterwards.
	 */
	private static volatile boolean localEnabled = FMLPaths.CONFIGDIR.get() == null &&
			ConfigFileMigration.readStartupMode(Path.of("config"), Path.of("defaultconfigs"));
	private static volatile Boolean serverValue;
	private static boolean apiOverride;

	private PlannerIntegration() {
	}

	public static boolean enabled() {
		var remote = PlannerIntegration.serverValue;
		return remote != null ? remote : PlannerIntegration.localEnabled;
	}

	/** The config or API value, ignoring any server value. */
	public static boolean localEnabled() {
		return PlannerIntegration.localEnabled;
	}

	public static synchronized void enableFromApi(boolean enabled) {
		PlannerIntegration.apiOverride = true;
		PlannerIntegration.localEnabled = enabled;
	}

	/**
	 * A reload drops any API override, so the file value wins again; otherwise an API-set value is
	 * kept over the config.
	 */
	public static synchronized void applyConfig(boolean enabled, boolean reloading) {
		if (reloading) PlannerIntegration.apiOverride = false;
		if (!PlannerIntegration.apiOverride)
			PlannerIntegration.localEnabled = enabled;
	}

	/**
	 * Passing null clears the server value, so enabled() falls back to the local value.
	 */
	public static void applyServerValue(Boolean enabled) {
		PlannerIntegration.serverValue = enabled;
	}

	private static final ThreadLocal<PlanningScope> PLANNING = new ThreadLocal<>();

	/** The current planning scope's mode when inside one, else the global effective mode. */
	public static boolean planningEnabled() {
		var scope = PLANNING.get();
		return scope != null ? scope.enabled : PlannerIntegration.enabled();
	}

	/** True only inside a planning scope that is enabled. */
	public static boolean inAelisCalculation() {
		var scope = PLANNING.get();
		return scope != null && scope.enabled;
	}

	/** Nested scopes restore the enclosing scope when they close. */
	public static final class PlanningScope implements AutoCloseable {
		/**
		 * Captured at field initialization, before the constructor installs this scope, so close()
		 * can restore the enclosing one.
		 */
		private final PlanningScope previous = PLANNING.get();
		private final boolean enabled;

		public PlanningScope(boolean enabled) {
			this.enabled = enabled;
			PLANNING.set(this);
		}

		@Override
		public void close() {
			if (this.previous == null)
				PLANNING.remove();
			else
				PLANNING.set(this.previous);
		}
	}
}
