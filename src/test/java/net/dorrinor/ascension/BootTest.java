package net.dorrinor.ascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.dorrinor.ascension.common.sounds.AscSounds;
import net.minecraft.core.registries.BuiltInRegistries;
import org.junit.jupiter.api.Test;

class BootTest {
    @Test
    void theHostConstructsTheModAndFillsItsRegisters() {
        TestHost.host();
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(AscensionCraft.prefix("chakram.throw")));
        assertEquals(AscensionCraft.prefix("chakram.hit"), AscSounds.CHAKRAM_HIT.getId());
    }

    @Test
    void aLineThatIsNoCommandGetsTheUnknownCommandError() {
        assertEquals("Unknown command", TestHost.run("no_such_command").getFirst());
    }
}
