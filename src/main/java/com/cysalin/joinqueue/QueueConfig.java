package com.cysalin.joinqueue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

/**
 * All mod configuration, stored in config/joinqueue.json.
 *
 * config/joinqueue.json in the server root is created with defaults
 * if it does not exist. Edit it and run /joinqueue reload to apply changes.
 */

@EventBusSubscriber(modid = JoinQueueMod.MODID)
public class QueueConfig {

    private static final Gson GSON =
            new GsonBuilder().setPrettyPrinting().create();

    private static Path configPath;

    // ------------------------------------------------------------------
    //  Public static field
    // ------------------------------------------------------------------

    /**
     * Master switch - false disables all queuing.
     * Set via /joinqueue toggle at runtime, which overwrites this state
     */
    public static boolean masterSwitch = true;

    // behavioral defaults

    /** Ticks between allowing players through for normal players (20 ticks = 1 second). */
    public static int ticksBetweenJoins = 40;
    /** Ticks between releases for VIP / fast-queue players. */
    public static int ticksBetweenJoinsVip = 20;
    /** Duration in seconds the queue is forced on after server start. */
    public static int restartQueueDurationSeconds = 60;
    /** Minimum players online before the queue activates. 0 = always on when masterSwitch is true. */
    public static int queueActivationThreshold = 0;
    /** Maximum players allowed in the queue. 0 = unlimited. */
    public static int maxQueueSize = 0;
    /** Minimum seconds a player waits in the queue. 0 = disabled. */
    public static int minQueueSeconds = 0;
    /** Message shown on the queue screen in the normal state. */
    public static String queueMessage = "Please wait, you are in the queue.";
    /** Message shown on the queue screen when the queue is paused. */
    public static String queuePausedMessage = "The queue is currently paused. Please wait.";
    
    /** Chunk ring radius preloaded around the spawn chunk before queue release starts. 0-8. */
    public static int chunkPreloadRadius = 3;
    /** Max milliseconds to hold a dequeue waiting for chunks if release timing is met. */
    public static long holdBackMs = 1500L;

    // Player overrides - behavioral config - lists of players that persist across sessions
    /** Players who skip the queue entirely and bypass the slot limit. */
    public static Set<String> staffPlayers = new HashSet<>();
    /** Players placed at the front of the queue. */
    public static Set<String> fastQueuePlayers = new HashSet<>();

    // Config header comments written at the top of the file
    private static final String HEADER =
            "// JoinQueue Configuration\n" +
                    "//\n" +
                    "// master_switch                  - set false to disable the mod entirely\n" +
                    "// queue_activation_threshold     - min online players before queue activates (0 = always)\n" +
                    "// max_queue_size                 - max players allowed in queue (0 = unlimited)\n" +
                    "// min_queue_seconds              - minimum wait time per player (0 = disabled)\n" +
                    "// ticks_between_joins            - release interval for normal players (20t = 1s)\n" +
                    "// ticks_between_joins_vip        - release interval for VIP players\n" +
                    "// restart_queue_duration_seconds - seconds queue is forced on after server start\n" +
                    "// queue_message                  - message shown on the queue screen\n" +
                    "// queue_paused_message           - message shown when queue is paused\n" +
                    "// chunk_preload_radius           - chunks preloaded around spawn (0-8, vanilla only)\n" +
                    "// hold_back_ms                   - max ms to wait for chunks before releasing anyway\n" +
                    "// staff                          - players who skip the queue and bypass slot limits\n" +
                    "// fast_queue                     - players placed at front of queue with faster timer\n" +
                    "//\n" +
                    "// Commands: /joinqueue toggle | pause | resume | reload | status\n" +
                    "//           /joinqueue staff add|remove <player>\n" +
                    "//           /joinqueue vip   add|remove <player>\n" +
                    "//           /joinqueue list  staff|vip\n" +
                    "//\n";

    // ------------------------------------------------------------------
    //  Lifecycle
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        MinecraftServer server = event.getServer();
        configPath = server.getServerDirectory().resolve("config/joinqueue.json");
        loadOrCreate();
    }

    // ------------------------------------------------------------------
    //  Load
    // ------------------------------------------------------------------

    public static void reload() {
        loadOrCreate();
    }

    private static void loadOrCreate() {
        // configPath is only set in onServerStarting, so reload() before server start would fail
        // here with a null path.
        if (!Files.exists(configPath)) {
            saveDefault();
            return;
        }
        try {
            // Strip comment lines before parsing
            StringBuilder sb = new StringBuilder();
            for (String line : Files.readAllLines(configPath, StandardCharsets.UTF_8)) {
                String trimmed = line.stripLeading();
                // Only whole lines starting with // are dropped; a trailing // after a value stays
                // in and breaks JSON parsing, landing in the catch below.
                if (!trimmed.startsWith("//") && !trimmed.isEmpty()) sb.append(line).append('\n');
            }
            String raw = sb.toString().trim();

            // Anything not starting with { is treated as broken and backed up before defaults
            // overwrite it.
            if (raw.isEmpty() || !raw.startsWith("{")) {
                System.err.println("[JoinQueue] Config is not valid JSON, regenerating.");
                backupAndReset();
                return;
            }

            JsonObject json = GSON.fromJson(raw, JsonObject.class);
            // Gson returns null for input it reads as empty; defaults are written again in that
            // case.
            if (json == null) { saveDefault(); return; }

            // Keys missing from the file keep their current in-memory value, so a reload never
            // resets an omitted key to its default.
            masterSwitch                  = getBoolean(json, "master_switch",                  masterSwitch);
            ticksBetweenJoins             = getInt    (json, "ticks_between_joins",             ticksBetweenJoins);
            ticksBetweenJoinsVip          = getInt    (json, "ticks_between_joins_vip",         ticksBetweenJoinsVip);
            restartQueueDurationSeconds   = getInt    (json, "restart_queue_duration_seconds",  restartQueueDurationSeconds);
            queueActivationThreshold      = getInt    (json, "queue_activation_threshold",      queueActivationThreshold);
            // Negative sizes are clamped to 0, which means unlimited.
            maxQueueSize                  = Math.max(0, getInt(json, "max_queue_size",           maxQueueSize));
            // Clamped to 0..8, e.g. 12 becomes 8 and -1 becomes 0.
            chunkPreloadRadius            = Math.max(0, Math.min(8, getInt(json, "chunk_preload_radius", chunkPreloadRadius)));
            // Values under 500 ms are raised to 500, so 0 does not disable the hold-back.
            holdBackMs                    = Math.max(500, getLong(json, "hold_back_ms",           holdBackMs));
            minQueueSeconds               = Math.max(0,  getInt(json, "min_queue_seconds",       minQueueSeconds));
            queueMessage                  = getString (json, "queue_message",                   queueMessage);
            queuePausedMessage            = getString (json, "queue_paused_message",             queuePausedMessage);

            // Lists are rebuilt from the file on every load, so names added at runtime but missing
            // from disk are dropped.
            staffPlayers.clear();
            // Names are stored lower-cased so lookups ignore case; a non-array "staff" throws and
            // resets the whole file to defaults.
            if (json.has("staff")) json.getAsJsonArray("staff")
                    .forEach(e -> staffPlayers.add(e.getAsString().toLowerCase()));

            fastQueuePlayers.clear();
            if (json.has("fast_queue")) json.getAsJsonArray("fast_queue")
                    .forEach(e -> fastQueuePlayers.add(e.getAsString().toLowerCase()));

        } catch (Exception e) {
            // Any parse or type error backs the file up and rewrites it with defaults, and fields
            // read before the error keep their new values.
            System.err.println("[JoinQueue] Failed to load config: " + e.getMessage());
            backupAndReset();
        }
    }

    // ------------------------------------------------------------------
    //  Save
    // ------------------------------------------------------------------

    public static void save() {
        // Nothing is written before onServerStarting has set the path.
        if (configPath == null) return;
        try {
            Files.createDirectories(configPath.getParent());
            JsonObject json = new JsonObject();
            json.addProperty("master_switch",                  masterSwitch);
            json.addProperty("ticks_between_joins",            ticksBetweenJoins);
            json.addProperty("ticks_between_joins_vip",        ticksBetweenJoinsVip);
            json.addProperty("restart_queue_duration_seconds", restartQueueDurationSeconds);
            json.addProperty("queue_activation_threshold",     queueActivationThreshold);
            json.addProperty("max_queue_size",                 maxQueueSize);
            json.addProperty("chunk_preload_radius",           chunkPreloadRadius);
            json.addProperty("hold_back_ms",                   holdBackMs);
            json.addProperty("min_queue_seconds",              minQueueSeconds);
            json.addProperty("queue_message",                  queueMessage);
            json.addProperty("queue_paused_message",            queuePausedMessage);

            JsonArray staffArr = new JsonArray();
            staffPlayers.forEach(staffArr::add);
            json.add("staff", staffArr);

            JsonArray fastArr = new JsonArray();
            fastQueuePlayers.forEach(fastArr::add);
            json.add("fast_queue", fastArr);

            // Gson cannot write comments, so the header is written as raw text before the JSON;
            // loadOrCreate strips it again.
            try (BufferedWriter writer = Files.newBufferedWriter(configPath, StandardCharsets.UTF_8)) {
                writer.write(HEADER);
                writer.write(GSON.toJson(json));
                writer.newLine();
            }
        } catch (Exception e) {
            // Failures are only logged, so callers like addStaff still report success after a
            // failed write.
            System.err.println("[JoinQueue] Failed to save config: " + e.getMessage());
        }
    }

    // ------------------------------------------------------------------
    //  Helpers
    // ------------------------------------------------------------------

    private static void backupAndReset() {
        try {
            Path backup = configPath.resolveSibling("joinqueue.json.bak");
            // REPLACE_EXISTING means only the latest broken file is kept in the backup.
            Files.copy(configPath, backup, StandardCopyOption.REPLACE_EXISTING);
            System.err.println("[JoinQueue] Backed up broken config to joinqueue.json.bak");
        } catch (Exception ignored) {}
        saveDefault();
    }

    /**
     * Writes the config file with sensible defaults plus example staff entries.
     */
    private static void saveDefault() {
        // Clearing first makes the written file hold only the example entries, not the entries
        // loaded before.
        staffPlayers.clear();
        fastQueuePlayers.clear();
        staffPlayers.add("steve");
        staffPlayers.add("notch");
        save();
        // Reset lists back to empty - the example entries are only for the file on disk
        staffPlayers.clear();
        fastQueuePlayers.clear();
    }

    private static boolean getBoolean(JsonObject j, String k, boolean def) {
        // A key present with a value of the wrong type throws, and loadOrCreate then falls back to
        // defaults.
        return j.has(k) ? j.get(k).getAsBoolean() : def;
    }
    private static int getInt(JsonObject j, String k, int def) {
        return j.has(k) ? j.get(k).getAsInt() : def;
    }
    private static long getLong(JsonObject j, String k, long def) {
        return j.has(k) ? j.get(k).getAsLong() : def;
    }
    private static String getString(JsonObject j, String k, String def) {
        return j.has(k) ? j.get(k).getAsString() : def;
    }

    // ------------------------------------------------------------------
    //  Convenience accessors
    // ------------------------------------------------------------------

    public static boolean isStaff(String name)      { return staffPlayers.contains(name.toLowerCase()); }
    /**
     * Callers may pass any case; the name is lower-cased to match the stored entries.
     */
    public static boolean isFastQueue(String name)  { return fastQueuePlayers.contains(name.toLowerCase()); }

    public static boolean addStaff(String name) {
        // The file is rewritten only when the set actually changed, so duplicates cause no write.
        boolean changed = staffPlayers.add(name.toLowerCase());
        if (changed) save();
        return changed;
    }
    public static boolean removeStaff(String name) {
        boolean changed = staffPlayers.remove(name.toLowerCase());
        if (changed) save();
        return changed;
    }
    public static boolean addFastQueue(String name) {
        boolean changed = fastQueuePlayers.add(name.toLowerCase());
        if (changed) save();
        return changed;
    }
    public static boolean removeFastQueue(String name) {
        boolean changed = fastQueuePlayers.remove(name.toLowerCase());
        if (changed) save();
        return changed;
    }

    /** Called when the master switch is toggled at runtime so it persists. */
    public static void setMasterSwitch(boolean value) {
        // The new state is saved, so it outlives a restart and is also what a later reload reads
        // back.
        masterSwitch = value;
        save();
    }
}
