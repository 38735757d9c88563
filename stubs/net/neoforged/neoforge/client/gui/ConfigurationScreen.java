// Stand-in for NeoForge's ConfigurationScreen: one button per config file the mod registered, and Done back to the parent.
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

public class ConfigurationScreen extends Screen {
    private final ModContainer mod;
    private final Screen parent;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
        this.mod = mod;
        this.parent = parent;
    }

    public List<ModConfig> configs() {
        return mod.getConfigs();
    }

    @Override
    protected void init() {
        int y = height / 6;
        for (var config : configs()) {
            // Clicking a config file's button does nothing in this stub, because its handler is
            // empty, unlike NeoForge, where the button opens a screen for editing that config's
            // settings.
            addRenderableWidget(Button.builder(Component.literal(config.getType().extension() + ": " + config.getFileName()),
                    b -> { }).bounds(width / 2 - 100, y, 200, 20).build());
            y += 24;
        }
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 - 100, height - 26, 200, 20).build());
    }

    @Override
    public void render(net.minecraft.client.gui.GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
