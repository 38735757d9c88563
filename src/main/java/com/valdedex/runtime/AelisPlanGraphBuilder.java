/*
 * Turns an AE2 crafting plan into an AelisPlanGraph of item keys and dependency edges. build walks
 * each pattern used a positive number of times and, for every output, adds an edge from that
 * output's node to each possible input's node. id numbers keys in first-seen order, with the final
 * output always 0. Limits on patterns, ingredients, inspected inputs, nodes and edges clear the
 * complete flag rather than failing; the inspected-input and edge limits stop at once and return
 * the partial graph.
 */
package com.valdedex.runtime;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.valdedex.api.AelisExactCraftingPlanApi;
import com.valdedex.plan.AelisPlanGraph;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public final class AelisPlanGraphBuilder {
	private static final int MAX_INSPECTED = 1048576;
	private static final int MAX_PATTERNS = 65536;
	private static final int MAX_EDGES = AelisPlanGraph.MAX_EDGES;
	private static final int MAX_INGREDIENTS = 16384;
	private static final int MAX_NODES = AelisPlanGraph.MAX_NODES;
	/**
	 * Insertion order makes keySet order match the ids, which the node list passed to the graph
	 * relies on.
	 */
	private final LinkedHashMap<AEKey, Integer> ids = new LinkedHashMap<>();
	private final LinkedHashSet<AelisPlanGraph.Edge> edges = new LinkedHashSet<>();
	private boolean complete = true;

	private AelisPlanGraphBuilder() {}

	public static AelisPlanGraph build(ICraftingPlan plan) {
		AelisPlanGraphBuilder builder = new AelisPlanGraphBuilder();
		builder.id(plan.finalOutput().what());
		int patterns = 0;
		int inspected = 0;
		for (Map.Entry<IPatternDetails, BigInteger> entry :
				AelisExactCraftingPlanApi.getPatternTimes(plan).entrySet()) {
			if (entry.getValue().signum() <= 0) continue;
			if (++patterns > MAX_PATTERNS) {
				builder.complete = false;
				break;
			}
			List<GenericStack> outputs = entry.getKey().getOutputs();
			IPatternDetails.IInput[] inputs = entry.getKey().getInputs();
			// An oversized pattern is skipped entirely but the walk goes on.
			if (outputs.size() > MAX_INGREDIENTS
					|| inputs.length > MAX_INGREDIENTS) {
				builder.complete = false;
				continue;
			}
			for (GenericStack out : outputs) {
				if (out == null || out.amount() <= 0) continue;
				int consumer = builder.id(out.what());
				for (IPatternDetails.IInput input : inputs) {
					GenericStack[] possible = input.getPossibleInputs();
					int limit = Math.min(possible.length, MAX_INGREDIENTS);
					// Alternatives past the limit are dropped and the graph is marked incomplete.
					if (limit != possible.length) builder.complete = false;
					for (int i = 0; i < limit; i++) {
						if (++inspected > MAX_INSPECTED) {
							builder.complete = false;
							return new AelisPlanGraph(new ArrayList<>(builder.ids.keySet()),
								new ArrayList<>(builder.edges), 0, false);
						}
						GenericStack stack = possible[i];
						if (stack == null || stack.amount() <= 0) continue;
						int dependency = builder.id(stack.what());
						// id returns -1 once the node limit is reached, and any edge touching such
						// a key is dropped.
						if (consumer < 0 || dependency < 0) continue;
						// The flag is true when the input accepts more than one alternative,
						// counted before truncation.
						AelisPlanGraph.Edge edge = new AelisPlanGraph.Edge(consumer, dependency, possible.length > 1);
						// Duplicates are absorbed by the set; only a new edge that pushes the
						// count past MAX_EDGES is removed, leaving exactly MAX_EDGES.
						if (builder.edges.add(edge)
								&& builder.edges.size() > MAX_EDGES) {
							builder.edges.remove(edge);
							builder.complete = false;
							return new AelisPlanGraph(new ArrayList<>(builder.ids.keySet()),
								new ArrayList<>(builder.edges), 0, false);
						}
					}
				}
			}
		}
		return new AelisPlanGraph(new ArrayList<>(builder.ids.keySet()), new ArrayList<>(builder.edges), 0, builder.complete);
	}

	/**
	 * Existing keys keep their id; new keys get the next index until MAX_NODES is reached.
	 */
	private int id(AEKey key) {
		if (ids.containsKey(key)) return ids.get(key);
		if (ids.size() >= MAX_NODES) {
			complete = false;
			return -1;
		}
		int id = ids.size();
		ids.put(key, id);
		return id;
	}
}
