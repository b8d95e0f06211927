/*
 * Builds the /joinqueue command tree when commands are registered and routes each leaf to a
 * private execute method. Those methods read and change static state in QueueConfig and
 * ServerQueueManager, the same fields the login mixin reads, and reply with literal text coloured
 * by section-sign codes. A handler returns 1 when it acts or reports. It returns 0 only when pause
 * or resume finds that state already set, or when a staff or VIP edit gets false back from
 * QueueConfig. Brigadier passes that number on as the command result.
 */
package com.cysalin.joinqueue.server;

import com.cysalin.joinqueue.QueueConfig;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * All admin commands under /joinqueue.
 *
 * All sub-commands require op level 2.
 *
 * Commands:
 *   /joinqueue toggle                      toggle master switch on/off
 *   /joinqueue pause                       pause the queue
 *   /joinqueue resume                      resume the queue
 *   /joinqueue reload                      reload the config
 *   /joinqueue status                      show queue status
 *   /joinqueue staff add|remove <player>   edit the staff list
 *   /joinqueue vip add|remove <player>     edit the VIP list
 *   /joinqueue list staff|vip              view either list
 */
@EventBusSubscriber(modid = "joinqueue")
public class JoinQueueCommands {

    /**
     * Legacy section-sign formatting codes placed straight into literal text; the client colours
     * everything after a code until the next code or RESET, which is why most messages end with
     * RESET.
     */
    private static final String GREEN  = "§a";
    private static final String YELLOW = "§e";
    private static final String RED    = "§c";
    private static final String GRAY   = "§7";
    private static final String AQUA   = "§b";
    private static final String RESET  = "§r";

    /**
     * Builds the whole tree in one register call; every branch hangs off the root literal, so the
     * permission check on the root also gates each sub-command.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Player arguments use word(), so a name is a single token with no spaces. Suggestions are
        // only hints: any word, including an offline name, reaches the handler. The add branches
        // suggest online player names, and the remove branches suggest names already in the
        // matching list.
        dispatcher.register(
            Commands.literal("joinqueue")
                .requires(src -> src.hasPermission(2))

                // ── /joinqueue toggle  (toggle master switch) ────────────────────
                .then(Commands.literal("toggle")
                    .executes(ctx -> executeToggle(ctx.getSource()))
                )

                // ── Release control ───────────────────────────────────────────────
                .then(Commands.literal("pause")
                    .executes(ctx -> executePause(ctx.getSource()))
                )
                .then(Commands.literal("resume")
                    .executes(ctx -> executeResume(ctx.getSource()))
                )

                // ── reload ────────────────────────────────────────────────────────
                .then(Commands.literal("reload")
                    .executes(ctx -> executeReload(ctx.getSource()))
                )

                // ── status ────────────────────────────────────────────────────────
                .then(Commands.literal("status")
                    .executes(ctx -> executeStatus(ctx.getSource()))
                )

                // ── staff add/remove ──────────────────────────────────────────────
                .then(Commands.literal("staff")
                    .then(Commands.literal("add")
                        .then(Commands.argument("player", StringArgumentType.word())
                            .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                ctx.getSource().getServer().getPlayerNames(), b))
                            .executes(ctx -> executeStaffAdd(ctx.getSource(),
                                StringArgumentType.getString(ctx, "player")))
                        )
                    )
                    .then(Commands.literal("remove")
                        .then(Commands.argument("player", StringArgumentType.word())
                            .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                QueueConfig.staffPlayers.toArray(String[]::new), b))
                            .executes(ctx -> executeStaffRemove(ctx.getSource(),
                                StringArgumentType.getString(ctx, "player")))
                        )
                    )
                )

                // ── vip add/remove ────────────────────────────────────────────────
                .then(Commands.literal("vip")
                    .then(Commands.literal("add")
                        .then(Commands.argument("player", StringArgumentType.word())
                            .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                ctx.getSource().getServer().getPlayerNames(), b))
                            .executes(ctx -> executeVipAdd(ctx.getSource(),
                                StringArgumentType.getString(ctx, "player")))
                        )
                    )
                    .then(Commands.literal("remove")
                        .then(Commands.argument("player", StringArgumentType.word())
                            .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                QueueConfig.fastQueuePlayers.toArray(String[]::new), b))
                            .executes(ctx -> executeVipRemove(ctx.getSource(),
                                StringArgumentType.getString(ctx, "player")))
                        )
                    )
                )

                // ── list staff|vip ──────────────────────────────────
                .then(Commands.literal("list")
                    .then(Commands.literal("staff")
                        .executes(ctx -> executeList(ctx.getSource(), "staff"))
                    )
                    .then(Commands.literal("vip")
                        .executes(ctx -> executeList(ctx.getSource(), "vip"))
                    )
                )
        );
    }

    // ── Core commands ─────────────────────────────────────────────────────────

    private static int executeToggle(CommandSourceStack src) {
        // Reads the current switch and writes its negation through the setter; the message lambda
        // captures newState, so the reply shows the value just set.
        boolean newState = !QueueConfig.masterSwitch;
        QueueConfig.setMasterSwitch(newState);
        // The true flag lets Minecraft echo this reply to other operators and to the server log;
        // status and list pass false, so only the sender sees those.
        src.sendSuccess(() -> Component.literal(
            AQUA + "[JoinQueue] " + RESET +
            "Master switch: " + (newState ? GREEN + "ON" : YELLOW + "OFF") + RESET
        ), true);
        return 1;
    }

    private static int executePause(CommandSourceStack src) {
        // Checking first turns a repeated pause into a no-op that fails with result 0 instead of
        // setting the same state again.
        if (ServerQueueManager.isPaused()) {
            src.sendFailure(Component.literal(YELLOW + "Queue is already paused."));
            return 0;
        }
        ServerQueueManager.setPaused(true);
        src.sendSuccess(() -> Component.literal(
            AQUA + "[JoinQueue] " + RED + "Queue PAUSED." + RESET
        ), true);
        return 1;
    }

    private static int executeResume(CommandSourceStack src) {
        // Mirrors the pause guard: resuming a queue that is running reports a failure and returns
        // 0.
        if (!ServerQueueManager.isPaused()) {
            src.sendFailure(Component.literal(YELLOW + "Queue is not paused."));
            return 0;
        }
        ServerQueueManager.setPaused(false);
        src.sendSuccess(() -> Component.literal(
            AQUA + "[JoinQueue] " + GREEN + "Queue RESUMED." + RESET
        ), true);
        return 1;
    }

    private static int executeReload(CommandSourceStack src) {
        // Reload runs before the message is built, so the counts, threshold and max queue shown
        // are the values just read back in.
        QueueConfig.reload();
        src.sendSuccess(() -> Component.literal(
            AQUA + "[JoinQueue] " + GREEN + "Config reloaded." + RESET +
            GRAY + " Staff: " + QueueConfig.staffPlayers.size() +
            " | VIP: " + QueueConfig.fastQueuePlayers.size() +
            " | Threshold: " + QueueConfig.queueActivationThreshold +
            " | MaxQueue: " + QueueConfig.maxQueueSize + RESET
        ), true);
        return 1;
    }

    private static int executeStatus(CommandSourceStack src) {
        String masterState = QueueConfig.masterSwitch ? GREEN + "ON" : YELLOW + "OFF";
        String pauseState  = ServerQueueManager.isPaused() ? RED + "PAUSED" : GREEN + "running";
        String restartState = ServerQueueManager.isServerReady()
            ? GREEN + "Ready" : YELLOW + "Restart window";
        // The seconds suffix is added only when this is above zero; for example, 45 gives " (45s)"
        // after the ready state, while 0 or a negative value adds nothing.
        long remaining = ServerQueueManager.getRestartSecondsRemaining();
        double tps = ServerQueueManager.getCurrentTPS();
        // TPS colour bands are 18.0 and above green, 15.0 up to 18.0 yellow, and below 15.0 red;
        // for example, 16.4 shows yellow, and 19.96 shows green as 20.0 after one-decimal
        // formatting.
        String tpsColor = tps >= 18.0 ? GREEN : tps >= 15.0 ? YELLOW : RED;
        int inQueue = ServerQueueManager.getQueueSize();

        // A threshold of 0 prints as "always active" and a max queue of 0 as "unlimited"; the
        // login mixin likewise lets players queue without a size check when maxQueueSize is 0 or
        // less.
        src.sendSuccess(() -> Component.literal(
            AQUA + "=== JoinQueue Status ===" + RESET + "\n" +
            GRAY + "Master Switch : " + RESET + masterState + RESET + "\n" +
            GRAY + "Release State : " + RESET + pauseState + RESET + "\n" +
            GRAY + "Server Ready  : " + RESET + restartState + RESET +
                (remaining > 0 ? GRAY + " (" + remaining + "s)" : "") + "\n" +
            GRAY + "TPS           : " + RESET + tpsColor + String.format("%.1f", tps) + RESET + "\n" +
            GRAY + "In Queue      : " + RESET + GREEN + inQueue + RESET + "\n" +
            GRAY + "Threshold     : " + RESET + GRAY +
                (QueueConfig.queueActivationThreshold == 0 ? "always active" : QueueConfig.queueActivationThreshold + " players") + RESET + "\n" +
            GRAY + "Max Queue     : " + RESET + GRAY +
                (QueueConfig.maxQueueSize == 0 ? "unlimited" : String.valueOf(QueueConfig.maxQueueSize)) + RESET + "\n" +
            GRAY + "Staff / VIP   : " + RESET + QueueConfig.staffPlayers.size() + " / " + QueueConfig.fastQueuePlayers.size()
        ), false);
        return 1;
    }

    private static int executeStaffAdd(CommandSourceStack src, String player) {
        // addStaff signals through its boolean whether the name was added; any false result is
        // shown as the name already being on the list and returns 0.
        if (QueueConfig.addStaff(player)) {
            src.sendSuccess(() -> Component.literal(
                AQUA + "[JoinQueue] " + GREEN + player + RESET + GRAY + " added to staff list." + RESET
            ), true);
            return 1;
        }
        src.sendFailure(Component.literal(RED + player + " is already on the staff list."));
        return 0;
    }

    private static int executeStaffRemove(CommandSourceStack src, String player) {
        // Same pattern as adding: a false result from removeStaff is reported as the name not
        // being listed.
        if (QueueConfig.removeStaff(player)) {
            src.sendSuccess(() -> Component.literal(
                AQUA + "[JoinQueue] " + YELLOW + player + RESET + GRAY + " removed from staff list." + RESET
            ), true);
            return 1;
        }
        src.sendFailure(Component.literal(RED + player + " is not on the staff list."));
        return 0;
    }

    private static int executeVipAdd(CommandSourceStack src, String player) {
        // VIP entries live in QueueConfig.fastQueuePlayers, so the VIP commands call the
        // fast-queue methods.
        if (QueueConfig.addFastQueue(player)) {
            src.sendSuccess(() -> Component.literal(
                AQUA + "[JoinQueue] " + GREEN + player + RESET + GRAY + " added to VIP list." + RESET
            ), true);
            return 1;
        }
        src.sendFailure(Component.literal(RED + player + " is already on the VIP list."));
        return 0;
    }

    private static int executeVipRemove(CommandSourceStack src, String player) {
        // A false result from removeFastQueue is reported as the name not being on the VIP list
        // and returns 0.
        if (QueueConfig.removeFastQueue(player)) {
            src.sendSuccess(() -> Component.literal(
                AQUA + "[JoinQueue] " + YELLOW + player + RESET + GRAY + " removed from VIP list." + RESET
            ), true);
            return 1;
        }
        src.sendFailure(Component.literal(RED + player + " is not on the VIP list."));
        return 0;
    }

    private static int executeList(CommandSourceStack src, String listName) {
        // The tree passes only "staff" or "vip" here; any other value would select the VIP set and
        // label.
        Set<String> set = listName.equals("staff")
            ? QueueConfig.staffPlayers
            : QueueConfig.fastQueuePlayers;
        String label = listName.equals("staff") ? "Staff" : "VIP";
        // An empty list still returns 1 and replies without a failure message.
        if (set.isEmpty()) {
            src.sendSuccess(() -> Component.literal(
                AQUA + "[JoinQueue] " + GRAY + label + " list is empty." + RESET
            ), false);
            return 1;
        }
        // Sorting a copy leaves the config set untouched and orders names by String natural order,
        // so uppercase names come before lowercase ones.
        List<String> sorted = new ArrayList<>(set);
        Collections.sort(sorted);
        // The separator switches back to green after each grey comma, so every name shows green;
        // for example, Alex and bob give "Alex§7, §abob" after the leading GREEN.
        String joined = String.join(GRAY + ", " + GREEN, sorted);
        // The count comes from sorted, which holds the same elements the set had when it was
        // copied.
        src.sendSuccess(() -> Component.literal(
            AQUA + "[JoinQueue] " + label + " list " + GRAY + "(" + sorted.size() + ")" + RESET +
            ": " + GREEN + joined + RESET
        ), false);
        return 1;
    }

}
