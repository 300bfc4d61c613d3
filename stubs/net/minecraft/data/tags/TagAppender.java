// Stand-in for Minecraft's net.minecraft.data.tags.TagAppender (the game can't be had here): collects the entries of one generated tag.
package net.minecraft.data.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** E is what the caller names an entry by (an item, or a resource key), T the registry's element type. */
public class TagAppender<E, T> {
    private final Function<E, ResourceKey<T>> keyExtractor;
    private final List<Object> entries = new ArrayList<>();

    public TagAppender(Function<E, ResourceKey<T>> keyExtractor) { this.keyExtractor = keyExtractor; }

    public TagAppender<E, T> add(E element) {
        entries.add(keyExtractor.apply(element).identifier().toString());
        return this;
    }

    @SafeVarargs
    public final TagAppender<E, T> add(E... elements) {
        for (E element : elements) add(element);
        return this;
    }

    public TagAppender<E, T> addTag(TagKey<T> tag) {
        entries.add("#" + tag.location());
        return this;
    }

    public TagAppender<E, T> addOptionalTag(TagKey<T> tag) {
        return addOptional("#" + tag.location());
    }

    public TagAppender<E, T> addOptional(Identifier id) {
        return addOptional(id.toString());
    }

    private TagAppender<E, T> addOptional(String id) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", id);
        entry.addProperty("required", false);
        entries.add(entry);
        return this;
    }

    /** The tag file: {@code {"values": [...]}}. */
    public JsonObject toJson() {
        JsonArray values = new JsonArray();
        for (Object entry : entries) {
            if (entry instanceof JsonObject object) values.add(object);
            else values.add((String) entry);
        }
        JsonObject json = new JsonObject();
        json.add("values", values);
        return json;
    }
}
