package com.cysalin.joinqueue.util;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * Arclight / Bukkit API バインドのセーフティヘルパー。
 * -------------------------------------------------------------
 * 目的:
 *   - Forge/NeoForge で動く Arclight の上で、Bukkit 側の CraftBukkit クラスと
 *     衝突する可能性のある操作を「防衛的に」ラップする。
 *
 * 提供関数:
 *   - isArclightPresent(): マーカークラスの読み込み可否で Arclight / Bukkit の存在を検出
 *   - safeRun(...): Runnable を呼び、Exception をメッセージのみ System.err に出して握りつぶす
 *   - safeGet(...): Supplier を呼び、失敗時に default を返す
 */
public final class ArclightSafetyUtil {

    /**
     * null means detection has not run yet; once set, it holds the first scan's result for the
     * life of the process.
     */
    private static final AtomicReference<Boolean> DETECTED = new AtomicReference<>(null);

    // 代表的な Arclight / CraftBukkit Bridge 痕跡
    // NOTE: いずれかが存在すれば true とする保守的判定。
    private static final String[] MARKERS = {
        "io.izzel.arclight.neoforge.ArclightNeoForge",
        "io.izzel.arclight.forge.ArclightForge",
        "io.izzel.arclight.common.ArclightMain",
        "io.izzel.arclight.server.Launcher",
        "org.bukkit.craftbukkit.CraftServer"
    };

    private ArclightSafetyUtil() {}

    /**
     * 初回呼び出し時に判定し、結果をキャッシュする。
     */
    public static boolean isArclightPresent() {
        Boolean cached = DETECTED.get();
        if (cached != null) return cached;
        // クラスを初期化せずに Class.forName で存在のみ確認する
        ClassLoader cl = ArclightSafetyUtil.class.getClassLoader();
        boolean found = false;
        for (String marker : MARKERS) {
            try {
                // Passing false loads the class without running its static initializers, so
                // probing has no side effects.
                Class.forName(marker, false, cl);
                found = true;
                System.out.println("[JoinQueue] Arclight/Bukkit marker detected: " + marker);
                // Stops at the first marker found, so only that one is logged.
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
        // Concurrent first calls may each scan and store a value; for a given classpath they all
        // store the same result.
        DETECTED.set(found);
        return found;
    }

    /**
     * 安全に Runnable を実行。例外は握りつぶし、メッセージを System.err へ。
     */
    public static void safeRun(String context, Runnable r) {
        try {
            r.run();
        } catch (Exception ex) {
            // 最小限のログ (ログライブラリ未使用のため System.err)
            System.err.println("[JoinQueue] NMS call failed in '" + context + "': " + ex.getMessage());
        }
    }

    /**
     * On any Exception this returns def, which may be null; Errors are not caught and still
     * propagate.
     */
    public static <T> T safeGet(String context, T def, Supplier<T> sup) {
        try {
            return sup.get();
        } catch (Exception ex) {
            System.err.println("[JoinQueue] NMS get failed in '" + context + "': " + ex.getMessage());
            return def;
        }
    }

    /**
     * 開発時のみ、呼び出しスレッドが Main Thread ("Server thread") であることを検証する。
     */
    public static void assertMainThread(String context) {
        // System Property による開発時チェック (-Djoinqueue.dev=true を指定しない限り即 return)
        if (!Boolean.getBoolean("joinqueue.dev")) return;
        // The check goes by thread name prefix only, so any thread whose name starts with "Server
        // thread" passes.
        if (!Thread.currentThread().getName().startsWith("Server thread")) {
            throw new IllegalStateException("[JoinQueue] '" + context + "' must run on the Main Thread! thread=" + Thread.currentThread().getName());
        }
    }
}
