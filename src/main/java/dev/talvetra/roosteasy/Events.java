/*
 * Hooks the mod into NeoForge events: command registration goes to RecCommands, and on datapack
 * sync each relevant player is passed to RecNetwork.syncPlayer.
 */
package dev.talvetra.roosteasy;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = RoostEasyChickens.MOD_ID)
public final class Events {
    private Events() {}

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        RecCommands.register(event);
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        try {
            event.getRelevantPlayers().forEach(RecNetwork::syncPlayer);
        } catch (Throwable error) {
            System.err.println(RoostEasyChickens.PREFIX + "OnDatapackSync failed: " + error.getMessage());
        }
    }
}
