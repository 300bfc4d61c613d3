/*
 * The item for the jade bottle; using it on the server opens JadeBottleMenu for the hand that
 * holds it. The hand is written into the open-menu buffer so that the client constructor
 * registered in AscMenuTypes reads the same hand, and the menu's title is the bottle's hover name.
 */
package net.dorrinor.ascension.common.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.dorrinor.ascension.common.gui.menus.jade_bottle.JadeBottleMenu;

/** A jade bottle keeps pills and slows their decay; using it opens it. */
public class JadeBottleItem extends Item {
    public JadeBottleItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the server opens the menu, and the client receives it from there; both sides return
        // SUCCESS.
        if (player instanceof ServerPlayer serverPlayer) {
            // The server-side menu takes the hand directly, while the buffer writer supplies the
            // hand to the client's copy of the menu.
            serverPlayer.openMenu(new SimpleMenuProvider((id, inventory, p) -> new JadeBottleMenu(id, inventory, hand),
                    player.getItemInHand(hand).getHoverName()), buf -> buf.writeEnum(hand));
        }
        return InteractionResult.SUCCESS;
    }
}
