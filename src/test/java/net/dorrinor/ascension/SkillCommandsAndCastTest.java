/*
 * Drives the skill commands through the test host's console and checks their effect on the host
 * player's origin source, cast handler and progression snapshot, then casts sword control by
 * holding the cast key. The first test runs its steps in order on one player: grant, list, slot,
 * set mastery, remove under two owners, then cast. Each step relies on the state the one before it
 * left behind. The second test checks that a grant and a removal reach the client's copy of the
 * skills once a tick has passed.
 */
package net.dorrinor.ascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.dorrinor.ascension.api.ascension.core.skill.SkillProgressionService;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.ascension.event.skill.SkillCastEvent;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.common.data_attachements.AscensionAttachments;
import net.dorrinor.ascension.common.gui.data.ClientAscensionData;
import net.dorrinor.ascension.common.entities.weapons.ControlledSwordEntity;
import net.dorrinor.ascension.skill_casting.AscensionSkillListener;
import net.dorrinor.ascension.skill_casting.SkillCaster;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** The skill commands from the console, and a sword control cast through the player's cast input. */
class SkillCommandsAndCastTest {
    private static final Identifier SWORD_CONTROL = AscensionCraft.prefix("castable/sword_control");
    private static final Identifier QI_STEP = AscensionCraft.prefix("passive/qi_step");

    @Test
    void skillsAreGrantedListedSlottedTrainedAndCast() {
        ServerPlayer player = TestHost.host().player;
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(player);

        // Both grants go through the command with no owner named, so the later remove command only
        // drops the claim the command itself made.
        TestHost.run("ascension skill add @s " + SWORD_CONTROL);
        TestHost.run("ascension skill add @s " + QI_STEP);
        assertTrue(AscensionOriginSourceHelper.hasSkill(source, SWORD_CONTROL));
        assertTrue(AscensionOriginSourceHelper.hasSkill(source, QI_STEP));
        // The listing is matched on display names rather than identifiers, so both skills must
        // resolve to their translated names.
        String listed = String.join("\n", TestHost.run("ascension skill list @s"));
        assertTrue(listed.contains("Sword Control") && listed.contains("Qi Step"), listed);
        // An identifier with no registered skill is refused with a message, and nothing is
        // granted.
        assertTrue(String.join("\n", TestHost.run("ascension skill add @s ascension:no_such_skill")).contains("Unknown skill"));

        // Slot 0 of the cast handler is the one the cast key fires below, so the sword control
        // cast depends on this step.
        TestHost.run("ascension skill slot @s 0 " + SWORD_CONTROL);
        assertEquals(SWORD_CONTROL, player.getData(AscensionAttachments.ASCENSION_SKILL_CAST_HANDLER).getSkill(0));
        assertTrue(String.join("\n", TestHost.run("ascension skill display @s")).contains("0: " + SWORD_CONTROL));

        // Setting mastery to 3 must create a progression snapshot for a passive that has never
        // been trained, so the snapshot is checked for null before its value is read.
        TestHost.run("ascension skill mastery @s " + QI_STEP + " set 3");
        assertNotNull(SkillProgressionService.snapshot(source, QI_STEP));
        assertEquals(3, SkillProgressionService.snapshot(source, QI_STEP).trainedProgression());
        assertTrue(String.join("\n", TestHost.run("ascension skill mastery @s " + QI_STEP)).contains("trained 3"));

        // A second owner's claim outlives the command's own removal.
        Identifier other = AscensionCraft.prefix("test_owner");
        assertTrue(AscensionOriginSourceHelper.addSkill(source, QI_STEP, other));
        TestHost.run("ascension skill remove @s " + QI_STEP);
        assertTrue(AscensionOriginSourceHelper.hasSkill(source, QI_STEP));
        assertTrue(AscensionOriginSourceHelper.removeSkill(source, QI_STEP, other));
        assertFalse(AscensionOriginSourceHelper.hasSkill(source, QI_STEP));

        // The listener stays on the global event bus after the test, so it only counts End events
        // that fire from here on.
        List<Identifier> ended = new ArrayList<>();
        NeoForge.EVENT_BUS.addListener(SkillCastEvent.End.class, event -> ended.add(event.getSkill()));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        // Holding the cast key for 5 ticks fires slot 0, and the iron sword in the main hand is
        // what sword control controls, so a controlled sword entity must exist straight after.
        TestHost.run("hold " + AscensionSkillListener.skillCast + " 5");
        assertTrue(player.level().getAllEntities().stream().anyMatch(entity -> entity instanceof ControlledSwordEntity));
        // Two more ticks let the cast finish: exactly one End event, for sword control, and no
        // skill still casting.
        TestHost.run("tick 2");
        assertEquals(List.of(SWORD_CONTROL), ended);
        assertEquals(null, SkillCaster.of(player).getCasting());
    }

    @Test
    void grantsAndRemovalsReachTheClientsCopyOfTheSkills() {
        TestHost.run("ascension skill add @s " + SWORD_CONTROL);
        // One tick lets the grant reach the client before its copy is read.
        TestHost.run("tick 1");
        // This is the client's own source, separate from the server's one checked in the other
        // test.
        OriginSource client = ClientAscensionData.getSource().orElseThrow();
        assertTrue(AscensionOriginSourceHelper.hasSkill(client, SWORD_CONTROL));
        TestHost.run("ascension skill remove @s " + SWORD_CONTROL);
        // The removal reaches the same client source object after another tick, so the earlier
        // reference sees it without being fetched again.
        TestHost.run("tick 1");
        assertFalse(AscensionOriginSourceHelper.hasSkill(client, SWORD_CONTROL));
    }
}
