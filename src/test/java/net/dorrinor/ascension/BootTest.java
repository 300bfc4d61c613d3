/*
 * Boots the mod inside a headless host and checks it end to end: sound events land in the vanilla
 * registry, a datapack reaction decodes through the mod's codec, a codec error names the field
 * that failed, and the command tree reports results, syntax errors and refusals. Each test reaches
 * the running server through TestHost, and run returns the output lines for a command.
 */
package net.dorrinor.ascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.util.List;
import java.util.UUID;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalReaction;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalRegistries;
import net.dorrinor.ascension.common.sounds.AscSounds;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.host.HostMain;
import org.junit.jupiter.api.Test;

class BootTest {
    @Test
    void theHostConstructsTheModAndFillsItsRegisters() {
        TestHost.host();
        // This queries the registry itself, so the id must really have been registered, not only
        // declared on AscSounds.
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(AscensionCraft.prefix("chakram.throw")));
        assertEquals(AscensionCraft.prefix("chakram.hit"), AscSounds.CHAKRAM_HIT.getId());
    }

    @Test
    void datapackDefinitionsLoadThroughTheModsCodecsAndABadFieldIsNamed() {
        // The reaction comes from the server's registry access, so it was loaded from pack data;
        // fire_toxin is expected to carry a toxicity delta of 0.3.
        MedicinalReaction reaction = MedicinalRegistries.REACTIONS.get(TestHost.host().server.registryAccess())
                .getValue(AscensionCraft.prefix("fire_toxin"));
        assertEquals(0.3, reaction.toxicityDelta());
        // Here the incoming yang property is the string "x" where a number belongs, so decoding
        // fails and the error is expected to say the failure is under "incoming".
        String error = MedicinalReaction.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"existing\":{\"properties\":{\"ascension:yang\":1}},\"incoming\":{\"properties\":{\"ascension:yang\":\"x\"}}}"))
                .error().orElseThrow().message();
        assertTrue(error.contains("incoming"), error);
    }

    @Test
    void theCommandTreeNamesATyposPositionAndRefusesANonOperator() {
        // The set command replies with one line for all three reputations, with only orthodox
        // changed, to 40.
        assertEquals(List.of("Dev reputation: Orthodox 40 | Unorthodox 0 | Demonic 0"), TestHost.run("ascension mobs reputation set orthodox 40"));
        // The misspelt "reputaton" fails after "mobs", so the last output line is the shortened
        // input with the HERE marker where parsing stopped.
        assertEquals("...sion mobs <--[HERE]", TestHost.run("ascension mobs reputaton view").getLast());
        HostMain host = TestHost.host();
        // The guest is built and placed by hand and never made an operator, so the ascension tree
        // is hidden and it gets "Unknown command" rather than a permission message.
        ServerPlayer guest = new ServerPlayer(host.server, host.server.overworld(), UUID.randomUUID(), "Guest");
        host.server.getPlayerList().placeNewPlayer(guest);
        host.server.getCommands().performPrefixedCommand(guest.createCommandSourceStack(), "ascension mobs reputation view");
        assertEquals("Unknown command", guest.getReceivedMessages().getFirst().getString());
    }

    @Test
    void aLineThatIsNoCommandGetsTheUnknownCommandError() {
        assertEquals("Unknown command", TestHost.run("no_such_command").getFirst());
    }
}
