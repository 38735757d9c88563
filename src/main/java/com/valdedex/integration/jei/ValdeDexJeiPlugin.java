/*
 * Registers a JEI plugin under its own id and, each time JEI's runtime appears or goes, installs
 * or clears the JEI bookmark handler in OptionalPlanBookmarks, which falls back to EMI whenever no
 * JEI handler is set.
 */
package com.valdedex.integration.jei;

import com.valdedex.ValdeDex;
import com.valdedex.client.plan.OptionalPlanBookmarks;
import com.valdedex.runtime.AelisPlanningLog;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.resources.ResourceLocation;

/**
 * JEI calls this with its runtime; plan bookmarks go to JEI while that runtime is available.
 */
@JeiPlugin
public final class ValdeDexJeiPlugin implements IModPlugin {
    @Override
    public ResourceLocation getPluginUid() {
        return ValdeDex.id("jei_plugin");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        try {
            // When the handler cannot be built, only a warning is logged and the stored handler
            // stays as it was.
            OptionalPlanBookmarks.setJeiHandler(new JeiPlanBookmarks(runtime));
        } catch (ReflectiveOperationException | RuntimeException incompatible) {
            AelisPlanningLog.warning("jei_plan_bookmarks", "Could not find JEI's bookmark list", incompatible);
        }
    }

    @Override
    public void onRuntimeUnavailable() {
        // Clearing drops the handler bound to the old runtime, so later bookmarks go to EMI
        // instead.
        OptionalPlanBookmarks.setJeiHandler(null);
    }
}
