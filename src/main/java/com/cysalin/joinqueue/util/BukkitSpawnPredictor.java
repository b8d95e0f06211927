/*
 * Estimates the spawn chunk from plugin config text. predict tries the Essentials spawn file first
 * and falls back to the Multiverse worlds file. Each attempt runs inside safeGet, so a missing
 * file, read error or bad number gives null. Both attempts hand text to extractCoords, which turns
 * the first x and z values into chunk coordinates.
 */
package com.cysalin.joinqueue.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;

/**
 * Essentials / Multiverse などが導入済みの場合にテキスト設定から spawn 座標(xz) を推定し、
 * ChunkPos(xz の右シフト4) を返す。
 * 保守的アプローチ: 失敗時は null。
 */
public final class BukkitSpawnPredictor {
    private BukkitSpawnPredictor() {}

    /**
     * Matches only x, y or z keys at the start of a line, after any indentation; a value such as
     * "1.2.3" passes the regex but makes parseDouble throw.
     */
    private static final Pattern COORD_PATTERN = Pattern.compile("^\\s*([xyz]):\\s*(-?[\\d.]+)", Pattern.MULTILINE);

    public static ChunkPos predict(MinecraftServer server) {
        Path baseDir = server.getServerDirectory();
        ChunkPos fromEss = tryEssentials(baseDir);
        if (fromEss != null) return fromEss;
        return tryMultiverse(baseDir);
    }

    private static ChunkPos tryEssentials(Path baseDir) {
        Path f = baseDir.resolve("plugins/Essentials/spawn.yml");
        return ArclightSafetyUtil.safeGet("essentials-spawn-predict", null, () -> {
            if (!Files.exists(f)) return null;
            // The IOException is wrapped as unchecked so the Supplier can throw it; safeGet logs
            // it and returns null.
            try {
                String txt = Files.readString(f);
                // default: 以降のみ解析 (簡易)
                return extractCoords(txt, "default");
            } catch (IOException e) { throw new RuntimeException(e); }
        });
    }

    private static ChunkPos tryMultiverse(Path baseDir) {
        Path f = baseDir.resolve("plugins/Multiverse-Core/worlds.yml");
        return ArclightSafetyUtil.safeGet("multiverse-spawn-predict", null, () -> {
            if (!Files.exists(f)) return null;
            try {
                String txt = Files.readString(f);
                // 最初の world: 以降で最初に現れる x,z を拾う簡易解析
                int idx = txt.indexOf("world:");
                if (idx < 0) return null;
                return extractCoords(txt.substring(idx), null);
            } catch (IOException e) { throw new RuntimeException(e); }
        });
    }

    /**
     * 任意のテキストから最初に現れた x,z を読む。
     */
    private static ChunkPos extractCoords(String txt, String sectionFilter) {
        String scope = txt;
        if (sectionFilter != null) {
            // Scanning starts at the first "default:" occurrence, so coordinates before it are
            // ignored.
            int i = txt.indexOf(sectionFilter + ":");
            if (i < 0) return null;
            scope = txt.substring(i);
        }
        Double x = null, z = null;
        Matcher m = COORD_PATTERN.matcher(scope);
        // Only the first x and the first z are kept, and they may come from different sections.
        while (m.find()) {
            String axis = m.group(1);
            double v = Double.parseDouble(m.group(2));
            if ("x".equals(axis) && x == null) x = v;
            if ("z".equals(axis) && z == null) z = v;
        }
        if (x != null && z != null) {
            // Floor, then an arithmetic shift: -0.5 floors to -1, and -1 >> 4 is -1; 31.9 gives 31
            // >> 4 = 1.
            int cx = (int)Math.floor(x) >> 4;
            int cz = (int)Math.floor(z) >> 4;
            return new ChunkPos(cx, cz);
        }
        return null;
    }
}
