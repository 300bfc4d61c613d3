// Stand-in for Minecraft's net.minecraft.network.chat.ComponentSerialization (the game can't be had here): only the members the mod calls.
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Text components as data: a plain string, a list (the first part with the rest appended), or an object with
 * "text" or "translate" (+ optional "fallback" and "with" arguments) and optional "extra" parts.
 */
public final class ComponentSerialization {
    /**
     * Only text and translate contents are handled, and style fields such as color or bold are
     * neither read nor written, unlike Minecraft's codec, which also reads other content types and
     * keeps the style.
     */
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<String> text = ops.getStringValue(input);
            if (text.result().isPresent()) return DataResult.success(Pair.of(Component.literal(text.result().get()), input));
            DataResult<MapLike<T>> map = ops.getMap(input);
            if (map.result().isPresent()) return decodeObject(ops, map.result().get()).map(c -> Pair.of(c, input));
            DataResult<Stream<T>> list = ops.getStream(input);
            if (list.result().isPresent()) {
                List<T> parts = list.result().get().toList();
                if (parts.isEmpty()) return DataResult.error(() -> "Empty component list");
                MutableComponent first = null;
                for (T part : parts) {
                    DataResult<Component> decoded = parse(ops, part);
                    if (decoded.result().isEmpty()) return DataResult.error(() -> "Bad component part: " + part);
                    if (first == null) first = decoded.result().get().copy();
                    else first.append(decoded.result().get());
                }
                MutableComponent whole = first;
                return DataResult.success(Pair.of(whole, input));
            }
            return DataResult.error(() -> "Not a text component: " + input);
        }

        private <T> DataResult<Component> decodeObject(DynamicOps<T> ops, MapLike<T> map) {
            MutableComponent result;
            T text = map.get("text");
            T translate = map.get("translate");
            if (text != null) {
                DataResult<String> s = ops.getStringValue(text);
                if (s.result().isEmpty()) return DataResult.error(() -> "\"text\" is not a string");
                result = Component.literal(s.result().get());
            } else if (translate != null) {
                DataResult<String> key = ops.getStringValue(translate);
                if (key.result().isEmpty()) return DataResult.error(() -> "\"translate\" is not a string");
                T fallbackValue = map.get("fallback");
                String fallback = fallbackValue == null ? null : ops.getStringValue(fallbackValue).result().orElse(null);
                List<Object> args = new ArrayList<>();
                T with = map.get("with");
                if (with != null) {
                    for (T arg : ops.getStream(with).result().orElse(Stream.empty()).toList()) {
                        DataResult<Component> decoded = parse(ops, arg);
                        if (decoded.result().isEmpty()) return DataResult.error(() -> "Bad translation argument: " + arg);
                        args.add(decoded.result().get());
                    }
                }
                result = Component.translatableWithFallback(key.result().get(), fallback, args.toArray());
            } else {
                return DataResult.error(() -> "A text component needs \"text\" or \"translate\"");
            }
            T extra = map.get("extra");
            if (extra != null) {
                for (T part : ops.getStream(extra).result().orElse(Stream.empty()).toList()) {
                    DataResult<Component> decoded = parse(ops, part);
                    if (decoded.result().isEmpty()) return DataResult.error(() -> "Bad extra part: " + part);
                    result.append(decoded.result().get());
                }
            }
            return DataResult.success(result);
        }

        @Override public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
            if (input.getContents() instanceof PlainTextContents plain && input.getSiblings().isEmpty()) return DataResult.success(ops.createString(plain.text()));
            List<Pair<T, T>> fields = new ArrayList<>();
            if (input.getContents() instanceof TranslatableContents translated) {
                fields.add(Pair.of(ops.createString("translate"), ops.createString(translated.getKey())));
                if (translated.getFallback() != null) fields.add(Pair.of(ops.createString("fallback"), ops.createString(translated.getFallback())));
                if (translated.getArgs().length > 0) {
                    List<T> args = new ArrayList<>();
                    for (Object arg : translated.getArgs()) {
                        // Non-component arguments become text components here, while Minecraft
                        // keeps string, number and boolean arguments as plain values.
                        Component component = arg instanceof Component c ? c : Component.literal(String.valueOf(arg));
                        args.add(encodeStart(ops, component).result().orElse(ops.createString(component.getString())));
                    }
                    fields.add(Pair.of(ops.createString("with"), ops.createList(args.stream())));
                }
            } else {
                fields.add(Pair.of(ops.createString("text"), ops.createString(input.getContents().text())));
            }
            if (!input.getSiblings().isEmpty()) {
                List<T> extra = new ArrayList<>();
                for (Component sibling : input.getSiblings()) extra.add(encodeStart(ops, sibling).result().orElse(ops.createString(sibling.getString())));
                fields.add(Pair.of(ops.createString("extra"), ops.createList(extra.stream())));
            }
            return DataResult.success(ops.createMap(fields.stream()));
        }
    };

    private ComponentSerialization() { }
}
