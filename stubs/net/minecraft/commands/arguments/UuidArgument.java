// Stand-in for Minecraft's net.minecraft.commands.arguments.UuidArgument (the game can't be had here): a UUID in its dashed text form.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.UUID;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;

public class UuidArgument implements ArgumentType<UUID> {
    /**
     * This stub uses a plain literal message; the game's uses a translation key.
     */
    public static final SimpleCommandExceptionType ERROR_INVALID_UUID = new SimpleCommandExceptionType(Component.literal("Invalid UUID"));
    private static final Pattern UUID_TEXT = Pattern.compile("[0-9a-fA-F]{1,8}-[0-9a-fA-F]{1,4}-[0-9a-fA-F]{1,4}-[0-9a-fA-F]{1,4}-[0-9a-fA-F]{1,12}");

    public static UuidArgument uuid() {
        return new UuidArgument();
    }

    public static UUID getUuid(CommandContext<?> context, String name) {
        return context.getArgument(name, UUID.class);
    }

    @Override
    public UUID parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (Character.digit(reader.peek(), 16) >= 0 || reader.peek() == '-')) {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        if (!UUID_TEXT.matcher(text).matches()) {
            reader.setCursor(start);
            throw ERROR_INVALID_UUID.createWithContext(reader);
        }
        return UUID.fromString(text);
    }
}
