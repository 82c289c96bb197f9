/*
 * Draws whole player frames through Example's renderer while an emote plays on the player's
 * animation, and compares the vertex boxes that Example.Boxes records for each texture u between a
 * still frame and a bent one. Before each test, host resets the mod list, turns bending on and
 * rebuilds the armour, the player and the model, so no model state carries over between tests. A
 * box is looked up by one of Example's offsets (VANILLA, ARMOR, CPM) plus a bone index. Some tests
 * call into EmoteBendContext and EmoteArmor in the middle of a frame, through a consumer that runs
 * an action at its first vertex.
 */
package cyrovex;

import static cyrovex.Example.ARMOR;
import static cyrovex.Example.CPM;
import static cyrovex.Example.VANILLA;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tom.cpm.shared.model.render.ModelRenderManager.RedirectRenderer;

import cyrovex.client.EmoteArmor;
import cyrovex.client.EmoteBendContext;

import dev.kosmx.playerAnim.core.util.Pair;
import dev.kosmx.playerAnim.impl.Helper;
import dev.kosmx.playerAnim.impl.animation.IBendHelper;

import io.github.kosmx.bendylib.ModelPartAccessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.Direction;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The mod's jobs, each through a player's frame as the game draws it, with the mixins woven. */
class EmoteJobsTest {
    /**
     * The index of rightArm in Example.BONES, added to an offset to pick out the right arm's box.
     */
    private static final int RIGHT_ARM = 2;
    private HumanoidModel<AbstractClientPlayer> armour;
    private AbstractClientPlayer player;
    private PlayerModel<AbstractClientPlayer> model;

    @BeforeEach
    void host() {
        ModList.start("cpm", "playeranimator");
        Helper.setBendEnabled(true);
        armour = Example.armour();
        player = Example.player(armour);
        // This is the model that PlayerRenderManager.bind rewired, so its limb fields hold the
        // redirect renderers and not the vanilla parts.
        model = ((PlayerRenderer) Minecraft.m_91087_().m_91290_().m_114382_(player)).m_7200_();
    }

    private void emote(String bone, float axis, float bend) {
        // Each bone takes four floats, here the axis and the bend given twice.
        player.getAnimation().play(20, Map.of(bone, new float[] {axis, bend, axis, bend}));
    }

    private Map<Integer, float[]> frame() {
        // Each call uses a new Boxes, so the map holds only this frame's vertices.
        return Example.frame(player, new Example.Boxes()).boxes;
    }

    private static ModelPart limb(ModelPart redirect) {
        // Unwraps a redirect to the vanilla part it replaced; the cast throws on a part that was
        // never swapped in.
        return ((RedirectRenderer<ModelPart>) redirect).getParent();
    }

    /** Draws a frame of the player that runs the action, with the frame's consumer, at its first vertex. */
    private VertexConsumer duringFrame(Consumer<VertexConsumer> action) {
        // Kept in an array so the anonymous class can set it; the action runs once, before the
        // first vertex is recorded, while the player's render is still in progress.
        boolean[] started = {false};
        return Example.frame(player, new Example.Boxes() {
            @Override
            public void m_5752_() {
                if (!started[0]) {
                    started[0] = true;
                    action.accept(this);
                }
                super.m_5752_();
            }
        });
    }

    private static void unchanged(Map<Integer, float[]> still, Map<Integer, float[]> now, String why, int... cubes) {
        // No tolerance is given, so every coordinate must match exactly.
        for (int u : cubes) assertArrayEquals(still.get(u), now.get(u), why);
    }

    @Test
    void renderContextFramesEachPlayerRender() {
        // The emote is active, so the context has an animation to report during the frame.
        emote("rightArm", 0, 1.2f);
        HumanoidModel<AbstractClientPlayer> other = Example.armour();
        List<Object> seen = new ArrayList<>();
        VertexConsumer recorder = duringFrame(consumer -> {
            seen.add(EmoteBendContext.current());
            seen.add(EmoteBendContext.player());
            // a bend that a faulty layer leaves open is closed by end()
            seen.add(EmoteArmor.begin(other.f_102811_, new PoseStack(), consumer));
            // Renders another player inside this frame; at its first vertex, when three entries
            // are in, the check records which player the context reports at that moment.
            Example.frame(new AbstractClientPlayer(), new Example.Boxes() {
                @Override
                public void m_5752_() {
                    if (seen.size() == 3) seen.add(EmoteBendContext.player());
                }
            });
            // Read after the nested render returns, so the outer player must be current again, as
            // on a stack.
            seen.add(EmoteBendContext.player());
        });
        assertSame(player.getAnimation(), seen.get(0));
        assertSame(player, seen.get(1));
        // begin on a bent armour arm hands back a wrapping consumer and not the frame's own.
        assertNotSame(recorder, seen.get(2));
        assertNotSame(seen.get(1), seen.get(3));
        assertSame(player, seen.get(4));
        // Once the frame is over, nothing is current and no armour scope is left open.
        assertNull(EmoteBendContext.player());
        assertTrue(EmoteArmor.clean());
    }

    @Test
    void cpmCubeBendsAtItsJoint() {
        Map<Integer, float[]> still = frame();
        // The rest box of the CPM right arm, in sixteenths. In x it runs from pivot -5 + box -3 -
        // grow 0.5 = -8.5 to -5 - 3 + 4 + 0.5 = -3.5. In y it runs from 2 - 2 - 0.5 = -0.5 to 2 +
        // 10 + 0.5 = 12.5.
        assertArrayEquals(new float[] {-8.5f / 16, -0.5f / 16, -2.5f / 16, -3.5f / 16, 12.5f / 16, 2.5f / 16},
                still.get(CPM + RIGHT_ARM), 1e-6f);
        emote("rightArm", 0, 1.2f);
        float[] bent = frame().get(CPM + RIGHT_ARM);
        // The minimum corner holds still. The bend lifts the lower end (max y drops by more than
        // 0.05) and swings it out in z (max z goes past 0.3, against 2.5/16 at rest).
        assertArrayEquals(Arrays.copyOf(still.get(CPM + RIGHT_ARM), 3), Arrays.copyOf(bent, 3), 1e-6f);
        assertTrue(bent[4] < still.get(CPM + RIGHT_ARM)[4] - 0.05f && bent[5] > 0.3f);
    }

    @Test
    void vanillaLimbUnderCpmBendsOnlyWhileDrawn() {
        Map<Integer, float[]> still = frame();
        emote("rightArm", 0, 1.2f);
        // The vanilla arm drawn under the redirect moves with the emote.
        assertFalse(Arrays.equals(still.get(VANILLA + RIGHT_ARM), frame().get(VANILLA + RIGHT_ARM)));
        // Once the frame has ended, its cuboid has no active mutator left.
        assertNull(ModelPartAccessor.optionalGetCuboid(limb(model.f_102811_), 0).get().getActiveMutator());
        // a hidden redirect hands its pose to the limb
        model.f_102811_.f_104207_ = false;
        model.f_102811_.f_104203_ = 0.7f;
        frame();
        assertEquals(0.7f, limb(model.f_102811_).f_104203_);
    }

    @Test
    void armourBendsWithTheLimbAndRestoresItsCubes() {
        // The armour arm starts with its own bend active at 0.5, and the player's arm with a 0.4
        // rotation, so the test can check that the frame keeps both.
        IBendHelper.INSTANCE.initBend(armour.f_102811_, Direction.UP);
        IBendHelper.INSTANCE.bend(armour.f_102811_, new Pair<>(0f, 0.5f));
        model.f_102811_.f_104203_ = 0.4f;
        Map<Integer, float[]> still = frame();
        emote("rightArm", 0, 1.2f);
        // wrappedLimbs is a running count, so only its step across one frame is compared.
        long wrapped = EmoteArmor.wrappedLimbs;
        Map<Integer, float[]> bent = frame();
        assertFalse(Arrays.equals(still.get(ARMOR + RIGHT_ARM), bent.get(ARMOR + RIGHT_ARM)));
        assertEquals(wrapped + 1, EmoteArmor.wrappedLimbs, "only the armour piece, never the player's own limb");
        // After the frame, the armour arm carries the player's 0.4 rotation and its own bend
        // mutator is active again.
        assertEquals(0.4f, armour.f_102811_.f_104203_);
        assertEquals("bend", ModelPartAccessor.optionalGetCuboid(armour.f_102811_, 0).get().getActiveMutator().m_14418_());
        assertTrue(EmoteArmor.clean());
    }

    @Test
    void upperPartFlagFollowsTheParent() {
        // The right arm's redirect counts as an upper part and the right leg's does not.
        assertTrue(model.f_102811_.isUpperPart());
        assertFalse(model.f_102813_.isUpperPart());
    }

    @Test
    void bodyTakesTheTorsoBend() {
        Map<Integer, float[]> still = frame();
        emote("torso", 0, 0.6f);
        Map<Integer, float[]> bent = frame();
        // Index 1 is body in Example.BONES; the torso bone must move the CPM, vanilla and armour
        // boxes of it.
        for (int u : new int[] {CPM + 1, VANILLA + 1, ARMOR + 1}) assertFalse(Arrays.equals(still.get(u), bent.get(u)), "" + u);
    }

    @Test
    void drawnUnchangedWhereTheModRefusesToBend() {
        Map<Integer, float[]> still = frame();
        emote("rightArm", 0, 1.2f);
        // With bending turned off globally, none of the three right-arm boxes may move.
        Helper.setBendEnabled(false);
        unchanged(still, frame(), "bends off", CPM + RIGHT_ARM, VANILLA + RIGHT_ARM, ARMOR + RIGHT_ARM);
        Helper.setBendEnabled(true);
        // With cpm gone from the mod list, only the armour arm is checked.
        ModList.start("playeranimator");
        unchanged(still, frame(), "no cpm", ARMOR + RIGHT_ARM);
        ModList.start("cpm", "playeranimator");
        // A NaN bend must leave the CPM and armour arms at rest.
        emote("rightArm", 0, Float.NaN);
        unchanged(still, frame(), "NaN", CPM + RIGHT_ARM, ARMOR + RIGHT_ARM);
        // The emote is cleared and f_233553_ is set to 0 before the still frame is taken, so the
        // only change between the two frames is the emote.
        player.getAnimation().play(0, Map.of());
        model.f_102811_.f_233553_ = 0;
        still = frame();
        emote("rightArm", 0, 1.2f);
        unchanged(still, frame(), "singular", CPM + RIGHT_ARM, ARMOR + RIGHT_ARM);
    }

    @Test
    void armourFramesNestOncePerScope() {
        // Both rightArm and body bend, so each armour part opens a bend scope.
        player.getAnimation().play(20, Map.of("rightArm", new float[] {0, 1, 0, 1}, "body", new float[] {0, 1, 0, 1}));
        HumanoidModel<AbstractClientPlayer> other = Example.armour();
        List<Object> seen = new ArrayList<>();
        VertexConsumer recorder = duringFrame(consumer -> {
            VertexConsumer outer = EmoteArmor.begin(other.f_102811_, new PoseStack(), consumer);
            seen.add(outer);
            // A nested begin hands back the outer adapter instead of wrapping a second time.
            seen.add(EmoteArmor.begin(other.f_102810_, new PoseStack(), outer));
            // A whole player frame drawn inside the open scopes must leave them as they were.
            Example.frame(player, new Example.Boxes());
            EmoteArmor.end(other.f_102810_);
            // clean() stays false until the outermost scope has ended.
            seen.add(EmoteArmor.clean());
            EmoteArmor.end(other.f_102811_);
            seen.add(EmoteArmor.clean());
        });
        assertNotSame(recorder, seen.get(0));
        assertSame(seen.get(0), seen.get(1), "a nested part draws through the outer adapter");
        assertEquals(List.of(false, true), seen.subList(2, 4));
    }
}
