/*
 * A dialogue choice button that runs its action only when enabled and shows an optional hint
 * tooltip. It draws its background texture stretched horizontally by its scale and shrinks its
 * label to fit the button width.
 */
package net.dorrinor.ascension.client.gui;

import net.lucent.easygui.gui.UIFrame;
import net.lucent.easygui.gui.textures.ITextureData;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.dorrinor.ascension.common.gui.elements.general.AscensionTooltip;
import net.dorrinor.ascension.common.gui.elements.general.BetterButton;

public final class NpcDialogueChoiceButton extends BetterButton {
    private final Component text;
    private final Runnable action;
    private final float scale;
    private final boolean enabled;
    private final boolean dangerous;
    private final AscensionTooltip tooltip;
    private final Component hint;

    public NpcDialogueChoiceButton(UIFrame frame, Component text, Runnable action, float scale, boolean enabled, boolean dangerous, String hint) {
        super(frame, 0, 0);
        this.text = text;
        this.action = action;
        this.scale = scale;
        this.enabled = enabled;
        this.dangerous = dangerous;
        // A null or blank hint produces no tooltip child at all.
        this.hint = hint == null || hint.isBlank() ? null : Component.literal(hint);
        this.tooltip = this.hint == null ? null : new AscensionTooltip(frame);
        if (this.tooltip != null) {
            this.tooltip.setActive(true);
            this.tooltip.setText(this.hint);
            addChild(this.tooltip);
        }
        // Width follows the scale, for example 0.775 gives 124 pixels. Height stays a fixed 20.
        setWidth(Math.round(160 * scale));
        setHeight(20);
    }

    /**
     * A disabled button swallows clicks without running its action.
     */
    @Override public void onClick() { if (enabled) action.run(); }

    @Override public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        ITextureData texture = !enabled ? NpcDialogueStyle.BUTTON_DISABLED
                : isHovered() || isPressed() ? NpcDialogueStyle.BUTTON_HOVER : NpcDialogueStyle.BUTTON_NORMAL;
        graphics.pose().pushMatrix();
        // Scales only the x axis, so the texture stretches to the scaled width while keeping its
        // 20-pixel height.
        graphics.pose().scale(scale, 1.0F);
        texture.render(graphics);
        graphics.pose().popMatrix();
        // Priority is disabled, then dangerous, then hovered. A dangerous choice stays red even
        // while hovered.
        int color = !enabled ? 0xFF9EBAC8 : dangerous ? 0xFFFF8888 : isHovered() ? 0xFF63D7FF : 0xFFF2F7FA;
        Font font = Minecraft.getInstance().font;
        // Example: width 124 with a 150-pixel label gives 112/150, about 0.75. Short labels are
        // capped at 0.90, and Math.max(1, ...) avoids dividing by zero on empty text.
        float textScale = Math.min(0.90F, (getWidth() - 12.0F) / Math.max(1, font.width(text)));
        graphics.pose().pushMatrix();
        graphics.pose().translate(getWidth() / 2.0F, 6.0F);
        graphics.pose().scale(textScale, textScale);
        graphics.centeredText(font, text, 0, 0, color);
        graphics.pose().popMatrix();
    }
}
