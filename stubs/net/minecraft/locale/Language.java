// Stand-in for Minecraft's Language (stubs/): reads every assets/<namespace>/lang/en_us.json on the classpath with a tiny JSON reader.
package net.minecraft.locale;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class Language {
    private static Language instance;
    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    /**
     * The map is built on the first call and never replaced. Minecraft's default instance reads
     * only the minecraft namespace's en_us.json, and the client later swaps in the selected
     * language, which this stub never does.
     */
    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(loadAll());
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }

    /**
     * Namespaces are gathered from both the class loader's assets roots and the java.class.path
     * entries, then visited in sorted order. Every en_us.json for each namespace is merged into
     * one map, so when two files share a key, the file read last wins.
     */
    private static Map<String, String> loadAll() {
        ClassLoader loader = Language.class.getClassLoader();
        Set<String> namespaces = new TreeSet<>();
        try {
            for (URL root : Collections.list(loader.getResources("assets"))) {
                if (root.getProtocol().equals("file")) {
                    addNamespacesFromDirectory(Path.of(root.toURI()), namespaces);
                } else if (root.openConnection() instanceof JarURLConnection jar) {
                    addNamespacesFromJar(jar.getJarFile(), namespaces);
                }
            }
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                Path path = Path.of(entry.isEmpty() ? "." : entry);
                if (Files.isDirectory(path)) {
                    addNamespacesFromDirectory(path.resolve("assets"), namespaces);
                } else if (entry.endsWith(".jar") && Files.isRegularFile(path)) {
                    try (JarFile jar = new JarFile(path.toFile())) {
                        addNamespacesFromJar(jar, namespaces);
                    }
                }
            }
            Map<String, String> entries = new HashMap<>();
            for (String namespace : namespaces) {
                for (URL file : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
                    try (InputStream in = file.openStream()) {
                        entries.putAll(new JsonReader(new String(in.readAllBytes(), StandardCharsets.UTF_8)).readStringObject());
                    }
                }
            }
            return entries;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void addNamespacesFromDirectory(Path assets, Set<String> namespaces) throws IOException {
        if (!Files.isDirectory(assets)) {
            return;
        }
        try (Stream<Path> children = Files.list(assets)) {
            children.filter(dir -> Files.isRegularFile(dir.resolve("lang/en_us.json")))
                    .forEach(dir -> namespaces.add(dir.getFileName().toString()));
        }
    }

    private static void addNamespacesFromJar(JarFile jar, Set<String> namespaces) {
        for (JarEntry entry : Collections.list(jar.entries())) {
            String[] parts = entry.getName().split("/");
            if (parts.length == 4 && parts[0].equals("assets") && parts[2].equals("lang") && parts[3].equals("en_us.json")) {
                namespaces.add(parts[1]);
            }
        }
    }

    /** Reads one JSON object whose values are all strings, as lang files are. */
    static final class JsonReader {
        private final String text;
        private int pos;

        JsonReader(String text) {
            this.text = text.startsWith("\uFEFF") ? text.substring(1) : text;
        }

        /**
         * Only string values are accepted: a number, boolean, array or nested object stops parsing
         * with IllegalArgumentException.
         */
        Map<String, String> readStringObject() {
            Map<String, String> result = new HashMap<>();
            expect('{');
            if (peek() == '}') {
                pos++;
                return result;
            }
            while (true) {
                String key = readString();
                expect(':');
                result.put(key, readString());
                char next = next();
                if (next == '}') {
                    return result;
                }
                if (next != ',') {
                    throw error("',' or '}'");
                }
            }
        }

        private String readString() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (true) {
                if (pos >= text.length()) {
                    throw error("closing quote");
                }
                char c = text.charAt(pos++);
                if (c == '"') {
                    return out.toString();
                }
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                char escaped = text.charAt(pos++);
                switch (escaped) {
                    case 'n' -> out.append('\n');
                    case 't' -> out.append('\t');
                    case 'r' -> out.append('\r');
                    case 'b' -> out.append('\b');
                    case 'f' -> out.append('\f');
                    case 'u' -> {
                        out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        pos += 4;
                    }
                    default -> out.append(escaped);
                }
            }
        }

        private char peek() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
            if (pos >= text.length()) {
                throw error("more input");
            }
            return text.charAt(pos);
        }

        private char next() {
            char c = peek();
            pos++;
            return c;
        }

        private void expect(char wanted) {
            if (next() != wanted) {
                throw error("'" + wanted + "'");
            }
        }

        private IllegalArgumentException error(String wanted) {
            return new IllegalArgumentException("Bad lang JSON: expected " + wanted + " at offset " + pos);
        }
    }
}
