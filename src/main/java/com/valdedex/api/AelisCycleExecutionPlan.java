package com.valdedex.api;

import appeng.api.stacks.AEKey;

import java.util.List;
import java.util.Map;

/** The order in which a cyclic plan fires its patterns, carried on the crafting plan. */
public record AelisCycleExecutionPlan(List<Step> steps) {
    public AelisCycleExecutionPlan {
        steps = List.copyOf(steps);
    }

    /** One pattern of the cycle, by its definition: how often it fires and what one craft takes. */
    public record Step(AEKey patternDefinition, long firings, Map<AEKey, Long> inputsPerCraft) {
        public Step {
            inputsPerCraft = Map.copyOf(inputsPerCraft);
        }
    }
}
