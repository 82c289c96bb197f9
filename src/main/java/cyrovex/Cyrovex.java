package cyrovex;

import net.minecraftforge.fml.common.Mod;

/**
 * The mod Forge loads for the id in mods.toml. All of its work is done by the mixins in
 * cyrovex.mixins.json.
 */
@Mod("cyrovex")
public final class Cyrovex {
}
