/*
 * Builds the NPC dialogue panel from one dialogue packet. The message is wrapped to 231 pixels and
 * shown three lines per page. Choice buttons are built from the packet flags, or from the
 * mortal-confirmation mode, and laid out in one column on frames at least 624 wide or in two
 * columns below the panel otherwise. Each button calls back into NpcDialogueScreen to send an
 * action, close, or swap to a screen in the other mode. Rendering draws the header, the current
 * message page and a stats footer.
 */
package net.dorrinor.ascension.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.lucent.easygui.gui.RenderableElement;
import net.lucent.easygui.gui.UIFrame;
import net.lucent.easygui.gui.layout.positioning.rules.PositioningRules;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.dorrinor.ascension.network.npc.NpcActionPacket;
import net.dorrinor.ascension.network.npc.NpcDialoguePacket;

public final class NpcDialogueContainer extends RenderableElement {
    private final NpcDialogueScreen screen;
    private final NpcDialoguePacket packet;
    private final boolean confirmingMortal;
    private final List<FormattedCharSequence> messageLines;
    private final boolean wide;
    private int messagePage;
    public NpcDialogueContainer(UIFrame frame, NpcDialogueScreen screen, NpcDialoguePacket packet, boolean confirmingMortal) {
        super(frame);
        this.screen = screen;
        this.packet = packet;
        this.confirmingMortal = confirmingMortal;
        this.wide = frame.getWidth() >= 624;
        // In confirmation mode a fixed warning replaces the NPC's message.
        this.messageLines = Minecraft.getInstance().font.split(Component.literal(confirmingMortal
                ? "WARNING: This confrontation is lethal. Death, loot, and faction consequences are possible."
                : packet.message()), 231);
        List<Choice> choices = buildChoices();
        // Ceiling division by three lines per page: 7 lines give 3 pages, and an empty message
        // still counts as 1 page.
        int pageCount = Math.max(1, (messageLines.size() + 3 - 1) / 3);
        // Added after buildChoices, so the page button comes after Leave.
        if (pageCount > 1) choices.add(new Choice(Component.literal("Next dialogue page"), this::nextPage, false));
        setWidth(wide ? 428 : 256);
        // The narrow layout has two buttons per row: 5 choices give 3 rows.
        int rows = wide ? choices.size() : (choices.size() + 1) / 2;
        // Buttons are 20 high on a 23-pixel pitch: 4 choices span 3*23 + 20 = 89.
        int wideChoicesHeight = choices.isEmpty() ? 0 : (choices.size() - 1) * 23 + 20;
        // Centers the column in a 96-pixel band starting at y 23. For 89 that gives 23 + 3 = 26.
        // For 6 choices (135) it gives 23 - 19 = 4, and the clamp stops at 0.
        int wideChoicesY = Math.max(0, 23 + (96 - wideChoicesHeight) / 2);
        // Narrow rows start at y 122, below the message panel.
        int actionsBottom = wide ? wideChoicesY + wideChoicesHeight : 122 + (rows - 1) * 23 + 20;
        int contentHeight = Math.max(118, actionsBottom);
        setHeight(contentHeight);
        getPositioning().setPositioningRule(PositioningRules.CENTER);
        getPositioning().setX(-128);
        getPositioning().setY((frame.getHeight() / 2 - getHeight()) - 12);
        for (int i = 0; i < choices.size(); i++) {
            Choice choice = choices.get(i);
            NpcDialogueChoiceButton button = new NpcDialogueChoiceButton(frame, choice.label(), choice.action(), wide ? 1.0F : 0.775F, true, choice.dangerous(), choice.tooltip());
            // Wide buttons share x 268, to the right of the 256-wide panel. Narrow buttons
            // alternate between the columns at 0 and 132.
            int x = wide ? 64 + 204 : (i % 2) * 132;
            int y = wide ? wideChoicesY + i * 23 : 122 + (i / 2) * 23;
            button.getPositioning().setX(x);
            button.getPositioning().setY(y);
            addChild(button);
        }
    }

    /**
     * Confirmation mode returns exactly three choices. Otherwise an unchallenged NPC offers Talk
     * plus each unlocked option, a challenged one offers Withdraw unless a mortal fight is active,
     * and Leave always comes last.
     */
    private List<Choice> buildChoices() {
        List<Choice> choices = new ArrayList<>();
        if (confirmingMortal) {
            choices.add(new Choice(Component.literal("Confirm mortal combat"), () -> {
                screen.send(NpcActionPacket.Action.MORTAL_CONFRONTATION);
                screen.onClose();
            }, true));
            choices.add(new Choice(Component.literal("Return to dialogue"), screen::cancelMortal, false));
            choices.add(new Choice(Component.translatable("gui.ascension.npc.leave"), screen::onClose, false));
            return choices;
        }
        if (!packet.challenged()) {
            choices.add(new Choice(Component.translatable("gui.ascension.npc.talk"), () -> screen.send(NpcActionPacket.Action.TALK), false));
            if (packet.guidance() && packet.guidanceUnlocked())
                choices.add(new Choice(Component.translatable(packet.enlightened() ? "gui.ascension.npc.enlightened" : "gui.ascension.npc.guidance"), () -> screen.send(NpcActionPacket.Action.GUIDANCE), false));
            if (packet.giftUnlocked())
                choices.add(new Choice(Component.literal("Offer Gift"), () -> screen.send(NpcActionPacket.Action.GIFT), false, packet.giftHint()));
            if (packet.insultUnlocked())
                choices.add(new Choice(Component.literal("Insult"), () -> screen.send(NpcActionPacket.Action.INSULT), false));
            if (packet.challengeUnlocked()) {
                // A mortal confrontation first goes to the confirmation screen instead of sending
                // the action directly.
                if (packet.mortalAvailable()) choices.add(new Choice(Component.literal("Mortal Confrontation"), screen::confirmMortal, true));
                else choices.add(new Choice(Component.literal("Challenge to Duel"), () -> {
                    screen.send(NpcActionPacket.Action.CHALLENGE);
                    screen.onClose();
                }, false));
            }
        } else if (!packet.mortalActive()) {
            choices.add(new Choice(Component.translatable("gui.ascension.npc.withdraw"), () -> {
                screen.send(NpcActionPacket.Action.WITHDRAW);
                screen.onClose();
            }, false));
        }
        choices.add(new Choice(Component.translatable("gui.ascension.npc.leave"), screen::onClose, false));
        return choices;
    }

    private void nextPage() {
        // Advancing past the last page wraps back to the first.
        messagePage = (messagePage + 1) % Math.max(1, (messageLines.size() + 3 - 1) / 3);
    }

    @Override public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int panelY = 22;
        // The panel starts 22 pixels down so the nameplate above it fits at y 0.
        NpcDialogueStyle.PANEL.renderAt(graphics, 0, panelY);
        NpcDialogueStyle.NAMEPLATE.renderAt(graphics, 22, 0);
        graphics.pose().pushMatrix();
        graphics.pose().translate(0.0F, -3.0F);
        graphics.pose().scale(0.8F, 0.8F);
        NpcDialogueStyle.ORNAMENT.render(graphics);
        graphics.pose().popMatrix();

        Font font = Minecraft.getInstance().font;
        fit(graphics, packet.name(), 43, 8, 91, 0.91F, 0xFFE6F7FF);
        fit(graphics, "Realm: " + packet.realm(), 12, panelY + 11, 231, 0.80F, 0xFF63D7FF);
        fit(graphics, packet.personality() + "  |  " + packet.affiliation(), 12, panelY + 23, 231, 0.78F, 0xFF9EBAC8);
        fit(graphics, "Standing: " + packet.standing() + " (" + packet.respect() + ")", 12, panelY + 34, 231, 0.78F, 0xFF9EBAC8);
        graphics.fill(12, panelY + 45, 244, panelY + 46, 0x5541BDE5);
        // Each page shows up to three lines. The bound check handles a short final page.
        int start = messagePage * 3;
        for (int i = 0; i < 3 && start + i < messageLines.size(); i++)
            graphics.text(font, messageLines.get(start + i), 12, panelY + 49 + i * 11, confirmingMortal ? 0xFFFF8888 : 0xFFF2F7FA, false);

        int pages = Math.max(1, (messageLines.size() + 3 - 1) / 3);
        String footer = confirmingMortal
                ? "A mortal confrontation cannot be withdrawn."
                : "Talks " + packet.talks() + "   Duels " + packet.wins() + "W/" + packet.losses() + "L   Reputation " + packet.reputation();
        // The page counter appears only when there is more than one page.
        if (pages > 1) footer += "   " + (messagePage + 1) + "/" + pages;
        fit(graphics, footer, 12, panelY + 80, 231, 0.70F, 0xFF9EBAC8);
    }

    private void fit(GuiGraphicsExtractor graphics, String value, int x, int y, int maxWidth, float maxScale, int color) {
        Font font = Minecraft.getInstance().font;
        // Shrinks the text to fit maxWidth but never enlarges it past maxScale. A 300-pixel string
        // at maxWidth 231 scales to 0.77.
        float scale = Math.min(maxScale, (float) maxWidth / Math.max(1, font.width(value)));
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        graphics.text(font, value, 0, 0, color, false);
        graphics.pose().popMatrix();
    }

    /**
     * The tooltip is optional. The three-argument constructor leaves it null, so no hint is shown.
     */
    private record Choice(Component label, Runnable action, boolean dangerous, String tooltip) {
        Choice(Component label, Runnable action, boolean dangerous) { this(label, action, dangerous, null); }
    }
}
