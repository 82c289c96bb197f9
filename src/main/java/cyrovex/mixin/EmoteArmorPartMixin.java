/*
 * Redirects the vertex output of each ModelPart render through EmoteArmor while an
 * EmoteBendContext is active, the cpm mod is loaded and bending is enabled. begin runs at HEAD and
 * supplies the consumer the part draws with. end runs for the same part at return.
 */
package cyrovex.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.kosmx.playerAnim.impl.Helper;

import cyrovex.client.EmoteArmor;
import cyrovex.client.EmoteBendContext;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraftforge.fml.ModList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ModelPart.class)
public abstract class EmoteArmorPartMixin {
    /**
     * ordinal 0 selects the first VertexConsumer parameter. The value returned here replaces it
     * for the whole method body.
     */
    @ModifyVariable(method = "m_104306_", at = @At("HEAD"), argsOnly = true, ordinal = 0, remap = false)
    private VertexConsumer cyrovex$armorMesh(VertexConsumer previous, PoseStack matrices,
            VertexConsumer originalVertices, int light, int overlay, float red, float green, float blue, float alpha) {
        // When any check fails, the original consumer is returned unchanged, so parts drawn
        // outside an emote bend render as usual.
        if (EmoteBendContext.current() == null || !ModList.get().isLoaded("cpm") || !Helper.isBendEnabled())
            return previous;
        return EmoteArmor.begin((ModelPart) (Object) this, matrices, previous);
    }

    @Inject(method = "m_104306_", at = @At("RETURN"), remap = false)
    private void cyrovex$restoreArmor(CallbackInfo info) {
        // Repeats the three checks of cyrovex$armorMesh so that end pairs with begin for this
        // part.
        if (EmoteBendContext.current() != null && ModList.get().isLoaded("cpm") && Helper.isBendEnabled())
            EmoteArmor.end((ModelPart) (Object) this);
    }
}
