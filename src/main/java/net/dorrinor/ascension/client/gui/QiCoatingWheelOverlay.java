/*
 * Shows a radial picker for choosing a qi coating element while the player holds the skill wheel
 * key together with sneak and the skill in the selected slot has a coating channel. onClientTick
 * polls that condition every tick. When it starts to hold, the wheel opens: it loads the available
 * elements, preselects the stored one and frees the cursor. When it stops holding, the wheel
 * closes and sends the hovered pick to the server only if it differs from the stored choice. While
 * the wheel is open, the mouse angle around the screen center sets the hovered segment, and render
 * draws the frame. All state is static and shared across these calls.
 */
package net.dorrinor.ascension.client.gui;

import java.util.List;
import java.util.Optional;

import net.lucent.easygui.gui.UIFrame;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.dorrinor.ascension.api.ascension.core.CoreAttachments;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingChannel;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingElement;
import net.dorrinor.ascension.client.keybind.ModKeybinds;
import net.dorrinor.ascension.common.gui.data.ClientAscensionData;
import net.dorrinor.ascension.common.gui.elements.skill_casting.QiCoatingWheelContainer;
import net.dorrinor.ascension.impl.core.skill.castable.QiCoatingSelectionService;
import net.dorrinor.ascension.network.SelectQiCoatingElementPacket;

public final class QiCoatingWheelOverlay {
    /**
     * A cursor within 12 GUI pixels of the center keeps the previous hover instead of choosing a
     * segment.
     */
    private static final double DEAD_ZONE = 12.0;

    /**
     * frame and container are built once by ensureFrame and reused each time the wheel opens;
     * channel, elements and hovered describe the most recently opened wheel and are read again by
     * close.
     */
    private static UIFrame frame;
    private static QiCoatingWheelContainer container;
    private static boolean open;
    private static QiCoatingChannel channel;
    private static List<Identifier> elements = List.of();
    /**
     * -1 means no segment is hovered, in which case close sends nothing.
     */
    private static int hovered = -1;

    private QiCoatingWheelOverlay() {
    }

    /**
     * Every condition must hold at once: a player and level exist, no screen is open, the player
     * is not spectating, the HUD is shown, both keys are down, and a channel can be resolved from
     * the selected slot.
     */
    public static boolean wantsOpen() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && minecraft.level != null && minecraft.screen == null && !minecraft.player.isSpectator()
                && !minecraft.options.hideGui && ModKeybinds.OPEN_SKILL_WHEEL.isDown() && minecraft.options.keyShift.isDown()
                && selectedChannel().isPresent();
    }

    public static void onClientTick() {
        boolean shouldOpen = wantsOpen();
        // orElseThrow cannot fail here, because wantsOpen has just confirmed that selectedChannel
        // is present.
        if (shouldOpen && !open) open(selectedChannel().orElseThrow());
        else if (!shouldOpen && open) close();
        if (open) updateHover();
    }

    public static void render(GuiGraphicsExtractor graphics, float partialTick) {
        if (!open) return;
        ensureFrame();
        frame.run(graphics, getMouseX(), getMouseY(), partialTick);
    }

    /**
     * Takes the skill in the cast handler's selected slot and asks the selection service for its
     * channel; the result is empty when there is no level or cast handler, or when the skill has
     * no coating channel.
     */
    private static Optional<QiCoatingChannel> selectedChannel() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return Optional.empty();
        return ClientAscensionData.getSkillCastHandler()
                .map(handler -> handler.getSkill(handler.getSelectedSlot()))
                .flatMap(skill -> QiCoatingSelectionService.channelOfCastable(skill, minecraft.level.registryAccess()));
    }

    private static void open(QiCoatingChannel openedChannel) {
        Minecraft minecraft = Minecraft.getInstance();
        ensureFrame();
        open = true;
        channel = openedChannel;
        ClientLevel level = minecraft.level;
        // Without a level or an ascension source the wheel opens empty, and updateHover then
        // returns straight away.
        elements = level == null ? List.of() : ClientAscensionData.getSource().map(source ->
                QiCoatingSelectionService.available(source, channel, level.registryAccess())).orElse(List.of());
        container.setNames(elements.stream().map(QiCoatingWheelOverlay::name).toList());
        // Preselects the stored element; indexOf yields -1 when that element is not among the
        // available ones.
        hovered = stored().map(elements::indexOf).orElse(-1);
        container.setHovered(hovered);
        // Releasing the mouse lets the cursor move freely so it can steer the hover; close grabs
        // it back only if no screen has opened in the meantime.
        minecraft.mouseHandler.releaseMouse();
    }

    private static void close() {
        open = false;
        // The bounds check also covers an empty element list.
        if (hovered >= 0 && hovered < elements.size()) {
            Identifier picked = elements.get(hovered);
            // Reselecting the element already stored for this channel sends no packet.
            if (!stored().map(picked::equals).orElse(false))
                ClientPacketDistributor.sendToServer(new SelectQiCoatingElementPacket(channel, picked));
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen == null) minecraft.mouseHandler.grabMouse();
    }

    private static Optional<Identifier> stored() {
        Minecraft minecraft = Minecraft.getInstance();
        // Reads the player's stored selection for the current channel from the player's data
        // attachment; without a player the result is empty.
        return minecraft.player == null ? Optional.empty() : minecraft.player.getData(CoreAttachments.QI_COATING_SELECTION).get(channel);
    }

    private static Component name(Identifier element) {
        Minecraft minecraft = Minecraft.getInstance();
        QiCoatingElement definition = minecraft.level == null ? null : QiCoatingElement.byId(element, minecraft.level.registryAccess());
        // Falls back to the identifier's path as literal text when there is no level or no
        // definition is found.
        return definition == null ? Component.literal(element.getPath()) : definition.name();
    }

    private static void ensureFrame() {
        if (frame != null) return;
        frame = new UIFrame();
        frame.setPauseGame(false);
        container = new QiCoatingWheelContainer(frame);
        frame.setRoot(container);
    }

    private static void updateHover() {
        if (elements.isEmpty()) return;
        Minecraft minecraft = Minecraft.getInstance();
        double centerX = minecraft.getWindow().getGuiScaledWidth() / 2.0;
        double centerY = minecraft.getWindow().getGuiScaledHeight() / 2.0;
        double dx = getMouseX() - centerX;
        double dy = getMouseY() - centerY;
        if (dx * dx + dy * dy < DEAD_ZONE * DEAD_ZONE) return;

        // With 4 elements each segment spans 90 degrees. atan2 gives 0 for a cursor to the right
        // of center and -90 for one above it, since screen y grows downward, and adding 90 turns
        // this into degrees clockwise from the top, so right becomes 90. Adding half a segment
        // centres segment 0 on the top: right gives (90 + 45) / 90 = 1.5, floored to 1. The final
        // modulo folds the last half-segment back to 0, for example 350 gives 4.38, floored to 4,
        // and 4 % 4 = 0.
        double segmentDegrees = 360.0 / elements.size();
        // Angle measured clockwise with 0 at the top of the screen
        double clockwiseFromTop = (Math.toDegrees(Math.atan2(dy, dx)) + 90.0 + 360.0) % 360.0;
        hovered = (int) Math.floor((clockwiseFromTop + segmentDegrees / 2.0) / segmentDegrees) % elements.size();
        container.setHovered(hovered);
    }

    private static int getMouseX() {
        Minecraft minecraft = Minecraft.getInstance();
        // Divides the raw window pixel position by the GUI scale and rounds, giving the same
        // scaled coordinates as the center computed in updateHover.
        return (int) Math.round(minecraft.mouseHandler.xpos() / minecraft.getWindow().getGuiScale());
    }

    private static int getMouseY() {
        Minecraft minecraft = Minecraft.getInstance();
        return (int) Math.round(minecraft.mouseHandler.ypos() / minecraft.getWindow().getGuiScale());
    }
}
