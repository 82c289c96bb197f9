/*
 * Stand-in for Forge's ModList (the host): answers from the mod ids that the host starts it with.
 */
package net.minecraftforge.fml;

import java.util.Set;

public final class ModList {
    private static ModList current = new ModList(Set.of());
    private final Set<String> mods;

    private ModList(Set<String> mods) {
        this.mods = mods;
    }

    public static void start(String... modIds) {
        current = new ModList(Set.of(modIds));
    }

    public static ModList get() {
        return current;
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }
}
