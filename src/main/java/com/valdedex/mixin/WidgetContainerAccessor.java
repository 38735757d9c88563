/*
 * Mixin accessor that exposes AE2's WidgetContainer maps of plain and composite widgets, keyed by
 * string id, so code outside AE2 can look up the widgets a screen style placed.
 */
package com.valdedex.mixin;

import appeng.client.gui.ICompositeWidget;
import appeng.client.gui.WidgetContainer;

import java.util.Map;

import net.minecraft.client.gui.components.AbstractWidget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes AE2's widget maps, keyed by the style's widget ids.
 */
@Mixin(value = WidgetContainer.class, remap = false)
public interface WidgetContainerAccessor {

    @Accessor("widgets")
    Map<String, AbstractWidget> valdedex$getWidgets();

    @Accessor("compositeWidgets")
    Map<String, ICompositeWidget> valdedex$getCompositeWidgets();

}
