/*
 * Carries the current crafting request and progress handle on a thread through nested
 * try-with-resources scopes. Each constructor installs itself, and close restores the scope that
 * was active when it opened. Separately, UNCLAIMED maps submitted futures to their progress
 * handles until claim removes them, and its weak keys let entries for discarded futures go.
 */
package com.valdedex.runtime;

import com.valdedex.api.AelisCraftingRequest;
import com.github.valdedex.integration.ae2.CraftingCalculationProgressHandle;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;

/** Thread-local carrier for the current crafting request and progress handle. */
public final class CraftingSubmissionScope implements AutoCloseable {
	private static final ThreadLocal<CraftingSubmissionScope> CURRENT = new ThreadLocal<>();

	/** Progress handles of submitted calculations that have not been claimed yet. */
	private static final Map<Future<?>, CraftingCalculationProgressHandle> UNCLAIMED =
			Collections.synchronizedMap(new WeakHashMap<>());

	public static void submitted(Future<?> future, CraftingCalculationProgressHandle progress) {
		UNCLAIMED.put(future, progress);
	}

	/**
	 * Returns null when the future was never submitted or has already been claimed.
	 */
	public static CraftingCalculationProgressHandle claim(Future<?> future) {
		return UNCLAIMED.remove(future);
	}

	/**
	 * Captured before the constructor sets CURRENT; closing scopes in reverse order of opening
	 * restores each outer one.
	 */
	private final CraftingSubmissionScope previous = CURRENT.get();
	private final AelisCraftingRequest request;
	private final CraftingCalculationProgressHandle progress;

	private CraftingSubmissionScope(AelisCraftingRequest request, CraftingCalculationProgressHandle progress) {
		this.request = request;
		this.progress = progress;
		CURRENT.set(this);
	}

	/** Keeps the currently active progress handle. */
	public static CraftingSubmissionScope withRequest(AelisCraftingRequest request) {
		// Takes the progress handle of the enclosing scope, or null if there is none.
		return new CraftingSubmissionScope(request, progress());
	}

	/** Keeps the currently active request. */
	public static CraftingSubmissionScope withProgress(CraftingCalculationProgressHandle progress) {
		return new CraftingSubmissionScope(request(), progress);
	}

	public static AelisCraftingRequest request() {
		CraftingSubmissionScope current = CURRENT.get();
		return current == null ? null : current.request;
	}

	public static CraftingCalculationProgressHandle progress() {
		CraftingSubmissionScope current = CURRENT.get();
		return current == null ? null : current.progress;
	}

	@Override
	public void close() {
		// Removing rather than setting null clears the thread's slot when this was the outermost
		// scope.
		if (previous == null) CURRENT.remove(); else CURRENT.set(previous);
	}
}
