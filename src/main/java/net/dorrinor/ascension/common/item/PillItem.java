/*
 * Turns a right-click with a pill stack into a dose of medicine on the server. use reads the
 * stack's medicinal profile, checks the stack's age against the level's time through
 * MedicinalDecay, and then does one of two things. An expired stack is swapped for its residue.
 * Otherwise the profile is scaled by the remaining vitality, one pill is removed, and that scaled
 * dose goes to MedicinalConsumptionService.
 */
package net.dorrinor.ascension.common.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalConsumptionService;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalDecay;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalProfile;
import net.dorrinor.ascension.common.item.components.AscensionComponents;

/**
 * A refined pill. Taking one applies its medicine, weakened by its age, as a refined dose. An
 * expired pill can't be taken: it crumbles to residue.
 */
public class PillItem extends Item {
    public PillItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        MedicinalProfile profile = stack.get(AscensionComponents.MEDICINAL_PILL.get());
        // A stack without the medicinal profile component is not a pill to this code, and PASS
        // lets other handling of the click go on.
        if (profile == null) return InteractionResult.PASS;
        // The client only reports SUCCESS so the swing plays; decay checks and consumption run on
        // the server alone.
        if (!(level instanceof ServerLevel)) return InteractionResult.SUCCESS;
        // One time reading feeds both the expiry check and the vitality, so the two can't
        // disagree.
        long now = MedicinalDecay.now(level);
        if (MedicinalDecay.expired(stack, now)) {
            // The whole held stack is replaced, not just one pill, and FAIL reports that nothing
            // was taken.
            player.setItemInHand(hand, MedicinalDecay.toResidue(stack));
            return InteractionResult.FAIL;
        }
        // Vitality is read before consume removes the pill, while the stack still holds it.
        MedicinalProfile dose = MedicinalDecay.diminished(profile, MedicinalDecay.vitality(stack, now));
        stack.consume(1, player);
        MedicinalConsumptionService.consume(dose, player, true);
        return InteractionResult.SUCCESS;
    }
}
