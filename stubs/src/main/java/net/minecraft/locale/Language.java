// Stand-in for Minecraft's net.minecraft.locale.Language: English lines from assets/<ns>/lang/en_us.json on the class path.
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> lines = new HashMap<>();
    private final Set<String> loadedNamespaces = Collections.synchronizedSet(new HashSet<>());

    public static Language getInstance() {
        return INSTANCE;
    }

    /**
     * Lang files load lazily here, once per dot-separated word of the key, from every en_us.json
     * on the context class path, unlike Minecraft, which loads its language up front.
     */
    public synchronized String getOrDefault(String key, String fallback) {
        // A key's namespace is one of its dot-separated words ("item.minecraft.stick", "mymod.category.x").
        for (String word : key.split("\\."))
            load(word);
        return lines.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return getOrDefault(key, null) != null;
    }

    private void load(String namespace) {
        if (!loadedNamespaces.add(namespace) || !namespace.matches("[a-z0-9_.-]+"))
            return;
        try {
            var resources = Thread.currentThread().getContextClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
            while (resources.hasMoreElements()) {
                try (InputStream stream = resources.nextElement().openStream()) {
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
                        lines.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        } catch (Exception exception) {
            throw new IllegalStateException("Unable to load language file for " + namespace, exception);
        }
    }
}
