/*
 * Provides a single-line text entry that appends typed characters up to a length cap, removes the
 * last character on backspace, and reports each real change to an optional listener. A left click
 * inside selects the field, while a click elsewhere, Enter or Escape deselects it. charTyped and
 * keyPressed are not registered as listeners, so the owner must forward keyboard input to them;
 * they return whether the input was consumed. While unselected and empty the field shows the
 * placeholder; otherwise it shows the end of the text with a blinking cursor.
 */
package net.dorrinor.ascension.common.gui.elements.general;

import java.util.function.Consumer;

import net.lucent.easygui.gui.RenderableElement;
import net.lucent.easygui.gui.UIFrame;
import net.lucent.easygui.gui.events.EasyEvents;
import net.lucent.easygui.gui.events.type.EasyEvent;
import net.lucent.easygui.gui.events.type.EasyMouseEvent;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class TextInputField extends RenderableElement {
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int PLACEHOLDER_COLOR = 0xFF6F7C8F;
    private static final int CURSOR_COLOR = 0xFF3FB4F0;

    private final Component placeholder;
    private final int maximumLength;
    private final Consumer<String> changeListener;

    private String value = "";
    private boolean selected;

    public TextInputField(UIFrame parentFrame, int width, int height, Component placeholder, int maximumLength, Consumer<String> changeListener) {
        super(parentFrame);
        this.placeholder = placeholder == null ? Component.empty() : placeholder;
        // The cap is at least 1, and it counts UTF-16 units, not code points.
        this.maximumLength = Math.max(1, maximumLength);
        this.changeListener = changeListener;
        this.setWidth(width);
        this.setHeight(height);
        this.setShouldCull(true);

        this.addEventListener(EasyEvents.MOUSE_DOWN_EVENT, this::onMouseDown);
        this.addEventListener(EasyEvents.GLOBAL_MOUSE_DOWN_EVENT, this::onGlobalMouseDown);
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Selecting also sets element focus, but deselecting leaves focus untouched. The internal
     * deselects write the field directly.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            this.setFocused(true);
        }
    }

    public boolean charTyped(CharacterEvent characterEvent) {
        // Returns false when unselected or for a disallowed character so the caller can pass the
        // input on. An allowed character is consumed even when it does not fit.
        if (!selected || !characterEvent.isAllowedChatCharacter()) { return false; }
        String typed = characterEvent.codepointAsString();
        // A supplementary character is two units, so with a cap of 10 and 9 units typed it is
        // rejected.
        if (value.length() + typed.length() <= maximumLength) {
            setValue(value + typed);
        }
        return true;
    }

    public boolean keyPressed(KeyEvent keyEvent) {
        if (!selected) { return false; }
        return switch (keyEvent.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (!value.isEmpty()) {
                    // Cuts back by one code point, so a surrogate pair is removed whole.
                    setValue(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
                }
                yield true;
            }
            // These keys only deselect. The text is kept and the listener is not called.
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER, GLFW.GLFW_KEY_ESCAPE -> {
                selected = false;
                yield true;
            }
            default -> false;
        };
    }

    private void setValue(String next) {
        // Identical values are ignored, so the listener fires only on an actual change.
        if (next.equals(value)) { return; }
        value = next;
        if (changeListener != null) {
            changeListener.accept(value);
        }
    }

    private void onMouseDown(EasyEvent event) {
        if (!(event instanceof EasyMouseEvent mouseEvent) || !isLeftButton(mouseEvent)) { return; }
        if (this.isPointBounded(mouseEvent.getMouseX(), mouseEvent.getMouseY())) {
            setSelected(true);
        }
    }

    /**
     * Any button pressed outside deselects. Left presses inside are handled by onMouseDown, so the
     * two handlers do not conflict.
     */
    private void onGlobalMouseDown(EasyEvent event) {
        if (!selected || !(event instanceof EasyMouseEvent mouseEvent)) { return; }
        if (!this.isPointBounded(mouseEvent.getMouseX(), mouseEvent.getMouseY())) {
            selected = false;
        }
    }

    private static boolean isLeftButton(EasyMouseEvent mouseEvent) {
        var event = mouseEvent.getMouseEvent();
        return event != null && event.button() == 0;
    }

    /**
     * Clips drawing to the field's own rectangle so long text cannot spill outside.
     */
    public void createCullRegion(GuiGraphicsExtractor graphics) {
        graphics.enableScissor(0, 0, this.getWidth(), this.getHeight());
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        // Centres the text vertically. With height 12 and line height 9, (12 - 9 + 2) / 2 = 2.
        int textY = Math.max(0, (this.getHeight() - font.lineHeight + 2) / 2);
        if (value.isEmpty() && !selected) {
            graphics.text(font, placeholder, 2, textY, PLACEHOLDER_COLOR, false);
            return;
        }

        // Width minus 5 leaves the 2-pixel left margin plus room for the cursor after the text.
        String visible = visibleTail(font, value, this.getWidth() - 5);
        graphics.text(font, visible, 2, textY, TEXT_COLOR, false);
        // The cursor shows during even half-second intervals and hides during odd ones.
        if (selected && System.currentTimeMillis() / 500L % 2L == 0L) {
            int cursorX = Math.min(this.getWidth() - 2, 3 + font.width(visible));
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + font.lineHeight - 1, CURSOR_COLOR);
        }
    }

    private static String visibleTail(Font font, String text, int maximumWidth) {
        String visible = text;
        // Drops leading code points until the rest fits, so the end being typed stays visible.
        // Empty text ends the loop.
        while (!visible.isEmpty() && font.width(visible) > maximumWidth) {
            visible = visible.substring(visible.offsetByCodePoints(0, 1));
        }
        return visible;
    }
}
