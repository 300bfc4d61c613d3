// Stand-in for Minecraft's net.minecraft.commands.arguments.selector.EntitySelector (the game can't be had here): @s, @p, @a, @e (with type= and limit=), a player name or an entity UUID, resolved against the server's players and levels.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public class EntitySelector {
    public static final SimpleCommandExceptionType ERROR_MISSING_SELECTOR_TYPE = new SimpleCommandExceptionType(Component.literal("Missing selector type"));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR_TYPE = new DynamicCommandExceptionType(type -> Component.literal("Unknown selector type '" + type + "'"));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_OPTION = new DynamicCommandExceptionType(option -> Component.literal("Unknown option '" + option + "'"));
    public static final SimpleCommandExceptionType ERROR_LIMIT_TOO_SMALL = new SimpleCommandExceptionType(Component.literal("Limit must be at least 1"));
    public static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID = new SimpleCommandExceptionType(Component.literal("Invalid name or UUID"));
    private static final Identifier PLAYER_TYPE = Identifier.withDefaultNamespace("player");
    private static final Pattern UUID_TEXT = Pattern.compile("[0-9a-fA-F]{1,8}-[0-9a-fA-F]{1,4}-[0-9a-fA-F]{1,4}-[0-9a-fA-F]{1,4}-[0-9a-fA-F]{1,12}");

    private enum Kind { SELF, NEAREST_PLAYER, ALL_PLAYERS, ALL_ENTITIES, NAME, UUID }

    private final Kind kind;
    private final int maxResults;
    @Nullable private final Identifier type;
    @Nullable private final String playerName;
    @Nullable private final UUID entityUUID;

    private EntitySelector(Kind kind, int maxResults, @Nullable Identifier type, @Nullable String playerName, @Nullable UUID entityUUID) {
        this.kind = kind;
        this.maxResults = maxResults;
        this.type = type;
        this.playerName = playerName;
        this.entityUUID = entityUUID;
    }

    public static EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != '@') {
            int start = reader.getCursor();
            String name = reader.readUnquotedString();
            if (name.isEmpty()) {
                reader.setCursor(start);
                throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
            }
            if (UUID_TEXT.matcher(name).matches()) {
                return new EntitySelector(Kind.UUID, 1, null, null, UUID.fromString(name));
            }
            // A name of any length is accepted here, while the game rejects names longer than 16
            // characters with this same invalid-name error.
            return new EntitySelector(Kind.NAME, 1, null, name, null);
        }
        reader.skip();
        if (!reader.canRead()) {
            throw ERROR_MISSING_SELECTOR_TYPE.createWithContext(reader);
        }
        int typeStart = reader.getCursor();
        char c = reader.read();
        // Only @s, @p, @a and @e are known here, while the game also has @r and @n, which fail
        // here as unknown selector types.
        Kind kind = switch (c) {
            case 's' -> Kind.SELF;
            case 'p' -> Kind.NEAREST_PLAYER;
            case 'a' -> Kind.ALL_PLAYERS;
            case 'e' -> Kind.ALL_ENTITIES;
            default -> {
                reader.setCursor(typeStart);
                throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, "@" + c);
            }
        };
        int limit = kind == Kind.SELF || kind == Kind.NEAREST_PLAYER ? 1 : Integer.MAX_VALUE;
        Identifier type = null;
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                int optionStart = reader.getCursor();
                String option = reader.readUnquotedString();
                reader.skipWhitespace();
                reader.expect('=');
                reader.skipWhitespace();
                // Only type and limit are understood here, so other options the game accepts, such
                // as name, distance, tag, sort or scores, fail as unknown. A repeated option
                // simply overwrites the earlier value, where the game rejects it.
                switch (option) {
                    case "type" -> type = readId(reader);
                    case "limit" -> {
                        int limitStart = reader.getCursor();
                        limit = reader.readInt();
                        if (limit < 1) {
                            reader.setCursor(limitStart);
                            throw ERROR_LIMIT_TOO_SMALL.createWithContext(reader);
                        }
                    }
                    default -> {
                        reader.setCursor(optionStart);
                        throw ERROR_UNKNOWN_OPTION.createWithContext(reader, option);
                    }
                }
                reader.skipWhitespace();
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                    reader.skipWhitespace();
                }
            }
            reader.expect(']');
        }
        return new EntitySelector(kind, limit, type, null, null);
    }

    /**
     * The raw text goes straight to Identifier.tryParse, with no handling of the game's negated
     * (!) or tag (#) forms of the type option.
     */
    private static Identifier readId(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']' && reader.peek() != ' ') {
            reader.skip();
        }
        Identifier id = Identifier.tryParse(reader.getString().substring(start, reader.getCursor()));
        if (id == null) {
            reader.setCursor(start);
            throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
        }
        return id;
    }

    public int getMaxResults() {
        return maxResults;
    }

    /** Whether non-player entities can be picked (a type filter of player rules them out). */
    public boolean includesEntities() {
        return (kind == Kind.SELF || kind == Kind.ALL_ENTITIES || kind == Kind.UUID) && !PLAYER_TYPE.equals(type);
    }

    public boolean isSelfSelector() {
        return kind == Kind.SELF;
    }

    private boolean matchesType(Entity entity) {
        return type == null || type.equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) {
        List<Entity> found = new ArrayList<>();
        switch (kind) {
            case SELF -> {
                if (source.getEntity() != null) {
                    found.add(source.getEntity());
                }
            }
            case NAME -> {
                for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                    if (player.getName().getString().equalsIgnoreCase(playerName)) {
                        found.add(player);
                    }
                }
            }
            case NEAREST_PLAYER, ALL_PLAYERS -> found.addAll(source.getServer().getPlayerList().getPlayers());
            case ALL_ENTITIES, UUID -> {
                for (ServerLevel level : source.getServer().getAllLevels()) {
                    for (Entity entity : level.getAllEntities()) {
                        if (entity.isAlive() && (kind == Kind.ALL_ENTITIES || entity.getUUID().equals(entityUUID))) {
                            found.add(entity);
                        }
                    }
                }
            }
        }
        found.removeIf(entity -> !matchesType(entity));
        if (kind == Kind.NEAREST_PLAYER) {
            found.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(source.getPosition())));
        }
        return found.size() > maxResults ? found.subList(0, maxResults) : found;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : findEntities(source)) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    @Override
    public String toString() {
        return kind.name().toLowerCase(Locale.ROOT) + (type == null ? "" : "[type=" + type + "]");
    }
}
