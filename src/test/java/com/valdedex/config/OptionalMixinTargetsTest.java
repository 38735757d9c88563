package com.valdedex.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** P12: a mixin into an optional add-on applies only when the add-on's target class is on the class path. */
class OptionalMixinTargetsTest {
    @Test
    void optionalTargetsApplyOnlyWhenPresent() {
        var plugin = new PlannerMixinPlugin();
        var mixin = "com.valdedex.mixin.EcoExternalCpuDispatchMixin";
        assertEquals(List.of(true, true, false, false, true), List.of(
                plugin.shouldApplyMixin("cn.dancingsnow.neoecoae.grid.crafting.execution.external.ECOExternalCpuFastPath", mixin),
                plugin.shouldApplyMixin("net.pedroksl.advanced_ae.common.logic.AdvCraftingCPULogic", mixin),
                plugin.shouldApplyMixin("com.neuvillette.ae2ct.api.AbsentHelper", mixin),
                plugin.shouldApplyMixin("com.glodblock.github.extendedae.client.gui.AbsentScreen", mixin),
                // A target outside the optional add-ons always applies.
                plugin.shouldApplyMixin("appeng.absent.Target", mixin)));
    }
}
