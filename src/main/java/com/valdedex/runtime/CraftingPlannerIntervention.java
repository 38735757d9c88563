package com.valdedex.runtime;

/** Thread-local marker for an active crafting planning pass. */
public final class CraftingPlannerIntervention {
	private static final ThreadLocal<Scope> ACTIVE = new ThreadLocal<>();
	private CraftingPlannerIntervention() {}

	/**
	 * True while any scope is open on this thread.
	 */
	public static boolean stagesMissing() { return ACTIVE.get() != null; }

	/** Opens a planning scope on the current thread; nested scopes may be closed in any order. */
	public static Scope openPlanning() { return new Scope(); }

	public static final class Scope implements AutoCloseable {
		/**
		 * Field initializers run before the constructor sets ACTIVE, so this holds the enclosing
		 * scope.
		 */
		private final Scope previous = ACTIVE.get();
		private final Thread owner = Thread.currentThread();
		private boolean closed;

		private Scope() {
			ACTIVE.set(this);
		}

		@Override
		public void close() {
			if (closed) return;
			// A close from another thread is ignored.
			if (Thread.currentThread() != owner) return;
			closed = true;
			// Closing a scope that is not on top only marks it. Open A, open B, close A: B stays
			// active; close B: A is skipped and nothing remains.
			if (ACTIVE.get() != this) return;

			Scope restored = previous;
			while (restored != null && restored.closed) {
				restored = restored.previous;
			}

			if (restored == null) {
				ACTIVE.remove();
			} else {
				ACTIVE.set(restored);
			}
		}
	}
}
