package cyrovex;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tom.cpm.client.PlayerRenderManager;
import com.tom.cpm.shared.model.PlayerModelParts;
import com.tom.cpm.shared.model.RootModelElement;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.fml.ModList;

/**
 * The host's part and no more: a player with a CPM model and armour plays an emote that bends
 * the bone named on the command line by the axis and bend given there; one frame is drawn without
 * the emote and one with it. Each cube is told apart by its texture u: the player's part i draws at
 * u = i, its armour at 10 + i and its CPM cube at 20 + i, i in the order of BONES.
 */
public final class Example {
    public static final List<String> BONES = List.of("head", "body", "rightArm", "leftArm", "rightLeg", "leftLeg");
    public static final int VANILLA = 0, ARMOR = 10, CPM = 20;

    public static void main(String[] args) {
        ModList.start("cpm", "playeranimator");
        AbstractClientPlayer player = player(armour());
        Map<Integer, float[]> still = frame(player, new Boxes()).boxes;
        float axis = Float.parseFloat(args[1]), bend = Float.parseFloat(args[2]);
        player.getAnimation().play(20, Map.of(args[0], new float[] {axis, bend, axis, bend}));
        Map<Integer, float[]> bent = frame(player, new Boxes()).boxes;
        int bone = BONES.indexOf(args[0]);
        for (int u : new int[] {CPM + bone, VANILLA + bone, ARMOR + bone}) {
            String name = u >= CPM ? "CPM cube" : u >= ARMOR ? "armour piece" : "vanilla limb under CPM";
            boolean moved = !Arrays.equals(still.get(u), bent.get(u));
            System.out.printf("%s %s: %s -> %s (%s)%n", args[0], name, box(still.get(u)), box(bent.get(u)),
                    moved ? "moved" : "unmoved");
        }
    }

    public static HumanoidModel<AbstractClientPlayer> armour() {
        return new HumanoidModel<>(mesh(ARMOR, 1), renderType -> renderType);
    }

    /** A player drawn by a renderer with a CPM-bound player model and the armour model. */
    public static AbstractClientPlayer player(HumanoidModel<AbstractClientPlayer> armour) {
        PlayerModel<AbstractClientPlayer> model = new PlayerModel<>(mesh(VANILLA, 0), false);
        RootModelElement[] elements = new RootModelElement[BONES.size()];
        for (int i = 0; i < elements.length; i++)
            elements[i] = new RootModelElement(PlayerModelParts.values()[i], cube(CPM + i, i, 0.5f));
        PlayerRenderManager.bind(model, elements);
        Minecraft.m_91087_().m_91290_().playerRenderer = new PlayerRenderer(model, armour);
        return new AbstractClientPlayer();
    }

    /** Draws one frame of the player into the consumer. */
    public static <T extends VertexConsumer> T frame(AbstractClientPlayer player, T consumer) {
        ((PlayerRenderer) Minecraft.m_91087_().m_91290_().m_114382_(player))
                .m_7392_(player, 0, 0.5f, new PoseStack(), () -> consumer, 0xF000F0);
        return consumer;
    }

    /** The humanoid parts with cubes (the hat and a player's outer layers without), textured from u. */
    static ModelPart mesh(int u, float grow) {
        Map<String, ModelPart> parts = new HashMap<>();
        for (String name : List.of("hat", "left_sleeve", "right_sleeve", "left_pants", "right_pants", "jacket"))
            parts.put(name, new ModelPart(List.of(), Map.of()));
        float[][] pivots = {{0, 0, 0}, {0, 0, 0}, {-5, 2, 0}, {5, 2, 0}, {-1.9f, 12, 0}, {1.9f, 12, 0}};
        String[] names = {"head", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
        for (int i = 0; i < names.length; i++) {
            ModelPart part = new ModelPart(List.of(cube(u + i, i, grow)), Map.of());
            part.f_104200_ = pivots[i][0];
            part.f_104201_ = pivots[i][1];
            part.f_104202_ = pivots[i][2];
            parts.put(names[i], part);
        }
        return new ModelPart(List.of(), parts);
    }

    /** The box of bone i, as the game's player model has it. */
    static ModelPart.Cube cube(int u, int bone, float grow) {
        float[][] boxes = {{-4, -8, -4, 8, 8, 8}, {-4, 0, -2, 8, 12, 4}, {-3, -2, -2, 4, 12, 4},
                {-1, -2, -2, 4, 12, 4}, {-2, 0, -2, 4, 12, 4}, {-2, 0, -2, 4, 12, 4}};
        float[] b = boxes[bone];
        return new ModelPart.Cube(u, b[0], b[1], b[2], b[3], b[4], b[5], grow);
    }

    static String box(float[] box) {
        return String.format("(%.3f, %.3f, %.3f)..(%.3f, %.3f, %.3f)", box[0], box[1], box[2], box[3], box[4], box[5]);
    }

    /** Records, for each texture u, the box {min x, y, z, max x, y, z} of the vertices drawn with it. */
    public static class Boxes implements VertexConsumer {
        public final Map<Integer, float[]> boxes = new TreeMap<>();
        private double x, y, z;
        private float u;

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            this.u = u;
            return this;
        }

        @Override
        public void m_5752_() {
            float[] box = boxes.computeIfAbsent((int) u, key -> new float[] {Float.MAX_VALUE, Float.MAX_VALUE,
                    Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE});
            float[] at = {(float) x, (float) y, (float) z};
            for (int i = 0; i < 3; i++) {
                box[i] = Math.min(box[i], at[i]);
                box[i + 3] = Math.max(box[i + 3], at[i]);
            }
        }
    }
}
