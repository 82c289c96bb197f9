/*
 * Registers HumanoidModel instances with EmoteArmor, but only while the cpm mod is loaded and
 * bending is enabled. The check runs once when a model is built and again each time it copies its
 * pose to another model.
 */
package cyrovex.mixin;

import dev.kosmx.playerAnim.impl.Helper;

import cyrovex.client.CpmEmoteBends;
import cyrovex.client.EmoteArmor;

import net.minecraft.client.model.HumanoidModel;
import net.minecraftforge.fml.ModList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class EmoteArmorModelMixin {
    /**
     * Runs after the constructor that takes a root part and a Function, so the model's parts exist
     * when it is registered. A model built while either check fails is never registered by this
     * hook.
     */
    @Inject(method = "<init>(Lnet/minecraft/client/model/geom/ModelPart;Ljava/util/function/Function;)V",
            at = @At("RETURN"), remap = false)
    private void cyrovex$armorBones(CallbackInfo info) {
        if (ModList.get().isLoaded("cpm") && Helper.isBendEnabled())
            EmoteArmor.register((HumanoidModel) (Object) this);
    }

    /**
     * Copies the native pose from this model into target first, then registers target as copied.
     */
    @Inject(method = "m_102872_", at = @At("RETURN"), remap = false)
    private void cyrovex$copiedArmor(HumanoidModel<?> target, CallbackInfo info) {
        if (ModList.get().isLoaded("cpm") && Helper.isBendEnabled()) {
            CpmEmoteBends.copyNativePose((HumanoidModel) (Object) this, target);
            EmoteArmor.registerCopied(target);
        }
    }
}
