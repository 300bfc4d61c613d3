// Stand-in for Minecraft's net.minecraft.network.chat.contents.TranslatableContents (the game can't be had here): only the members the mod calls.
package net.minecraft.network.chat.contents;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?s|%%");
    private static Map<String, String> language;

    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args == null ? new Object[0] : args;
    }

    public String getKey() { return key; }
    public String getFallback() { return fallback; }
    public Object[] getArgs() { return args; }

    /** Renders the English text from the lang files on the class path, else the fallback, else the key with its arguments. */
    @Override public String text() {
        String pattern = language().get(key);
        if (pattern == null && fallback != null) pattern = fallback;
        if (pattern == null) {
            // With no translation and no fallback, the arguments are listed after the key in
            // brackets, as in key[a, b]; Minecraft shows only the key.
            if (args.length == 0) return key;
            StringBuilder out = new StringBuilder(key).append('[');
            for (int i = 0; i < args.length; i++) out.append(i == 0 ? "" : ", ").append(argText(args[i]));
            return out.append(']').toString();
        }
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String rep;
            if (m.group().equals("%%")) rep = "%";
            else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // An index past the arguments gives an empty string here; Minecraft instead shows
                // the whole pattern unformatted.
                rep = i >= 0 && i < args.length ? argText(args[i]) : "";
            }
            m.appendReplacement(out, Matcher.quoteReplacement(rep));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String argText(Object arg) { return arg instanceof Component c ? c.getString() : String.valueOf(arg); }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            for (String ns : new String[]{"minecraft", "ascension"}) {
                try (InputStream in = TranslatableContents.class.getResourceAsStream("/assets/" + ns + "/lang/en_us.json")) {
                    if (in == null) continue;
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    json.entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
                } catch (Exception ignored) {
                }
            }
        }
        return language;
    }

    @Override public boolean equals(Object o) {
        // The fallback is not compared, unlike Minecraft.
        return o instanceof TranslatableContents t && key.equals(t.key) && Arrays.equals(args, t.args);
    }

    @Override public int hashCode() { return key.hashCode() * 31 + Arrays.hashCode(args); }

    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
