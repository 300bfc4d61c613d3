/*
 * Gives tests one lazily booted host and a way to run a console line and read back only the chat
 * it produced.
 */
package net.dorrinor.ascension;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.host.HostMain;

/** One booted host per test run, as the start command boots it; lines run as its operator player. */
final class TestHost {
    private static HostMain host;

    private TestHost() {
    }

    /**
     * Synchronized so tests on parallel threads still boot the host only once.
     */
    static synchronized HostMain host() {
        if (host == null) host = HostMain.boot();
        return host;
    }

    /** Runs a console line and returns the chat lines it sent the player. */
    static List<String> run(String line) {
        List<Component> received = host().player.getReceivedMessages();
        int before = received.size();
        host().run(line);
        // Slicing from the size taken before the run keeps messages from earlier lines out of the
        // result.
        return received.subList(before, received.size()).stream().map(Component::getString).toList();
    }
}
