package com.valdedex.client.plan;

import appeng.client.gui.me.crafting.CraftConfirmScreen;
import appeng.menu.me.crafting.CraftConfirmMenu;

import com.valdedex.Config;
import com.valdedex.ae2.GridPlanningMenu;
import com.github.valdedex.integration.ae2.AelisCalculationPathMenuBridge;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Swaps AE2's crafting-confirm screen for the Aelis plan screen, either while it opens or on its first rendered
 * frame.
 *
 * A confirm screen the player switched back to the original view for is remembered and never replaced again.
 */
public final class AelisPlanScreenEvents {

    // Weak set: a remembered entry must not keep a confirm screen alive.
    private static final Set<CraftConfirmScreen> ORIGINAL_VIEW = Collections.newSetFromMap(new WeakHashMap<>());

    private AelisPlanScreenEvents() {
    }

    /** Last in line, after any other listener has adjusted the opening. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onOpening(ScreenEvent.Opening event) {
        var mc = Minecraft.getInstance();
        if (mc.player == null
                || !shouldReplace(event.getNewScreen(), mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight())) {
            return;
        }
        // The cast holds because shouldReplace accepts only screens whose class is exactly
        // CraftConfirmScreen.
        event.setNewScreen(new AelisCraftConfirmScreen((CraftConfirmScreen) event.getNewScreen(), mc.player.getInventory()));
    }

    /** Before the current screen paints: switch away from it and skip its frame. */
    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Pre event) {
        var mc = Minecraft.getInstance();
        var screen = event.getScreen();
        // Only the screen that is currently shown is swapped, not one painted some other way.
        if (mc.player == null || mc.screen != screen
                || !shouldReplace(screen, screen.width, screen.height)) {
            return;
        }
        var original = (CraftConfirmScreen) screen;
        original.switchToScreen(new AelisCraftConfirmScreen(original, mc.player.getInventory()));
        // Cancelling skips the stock screen's frame, so its layout never flashes before the swap.
        event.setCanceled(true);
    }

    private static boolean shouldReplace(Screen screen, int screenWidth, int screenHeight) {
        // Exact class match: subclasses of CraftConfirmScreen are never replaced.
        if (screen == null || screen.getClass() != CraftConfirmScreen.class
                || !Config.ENABLE_AELIS_PLAN_SCREEN.get() || ORIGINAL_VIEW.contains(screen)
                // Too small for the plan panel: keep AE2's stock view.
                || !AelisPlanLayout.fit(screenWidth, screenHeight).usable()) {
            return false;
        }
        // The size test uses the windowed panel even when fullscreen may be used later. onOpening
        // passes the window's scaled size, while onRender passes the screen's own size.
        var menu = ((CraftConfirmScreen) screen).getMenu();
        if (!(menu instanceof AelisCalculationPathMenuBridge bridge)) {
            return false; // the menu does not carry the calculation path, AE2's view stays
        }
        // Without a plan yet, follow whether grid planning is enabled; otherwise only Aelis-planned confirms
        // are replaced.
        return menu.getPlan() == null
                ? GridPlanningMenu.enabled(menu) : bridge.molecularmanipulator$getCalculationPath().isAelisAttempt();
    }

    static void showOriginal(AelisCraftConfirmScreen current, CraftConfirmScreen original) {
        // Remembered before switching back, so the render hook does not replace the original again
        // on its next frame.
        ORIGINAL_VIEW.add(original);
        current.switchToScreen(original);
    }
}
