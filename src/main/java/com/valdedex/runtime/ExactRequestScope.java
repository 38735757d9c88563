package com.valdedex.runtime;

import com.valdedex.api.AelisCraftingRequest;

/** Thread-local exact request of the calculation running on this thread. */
public final class ExactRequestScope implements AutoCloseable {
	private static final ThreadLocal<ExactRequestScope> CURRENT = new ThreadLocal<>();

	/** Captured before the constructor replaces CURRENT. */
	private final ExactRequestScope previous = CURRENT.get();
	private final AelisCraftingRequest request;

	private ExactRequestScope(AelisCraftingRequest request) {
		this.request = request;
		CURRENT.set(this);
	}

	public static ExactRequestScope open(AelisCraftingRequest request) {
		return new ExactRequestScope(request);
	}

	/** Null when no exact request is in progress on this thread. */
	public static AelisCraftingRequest current() {
		var scope = CURRENT.get();
		return scope == null ? null : scope.request;
	}

	@Override
	public void close() {
		if (previous == null) CURRENT.remove(); else CURRENT.set(previous);
	}
}
