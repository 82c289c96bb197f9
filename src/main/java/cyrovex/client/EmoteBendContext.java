package cyrovex.client;

import dev.kosmx.playerAnim.core.impl.AnimationProcessor;
import dev.kosmx.playerAnim.impl.Helper;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

import java.util.ArrayDeque;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraftforge.fml.ModList;

/**
 * Per-thread stack of the player and emote animation currently being rendered, so parts
 * drawn during that render can bend along with the emote. Nested renders push their own
 * state. Pair with {@link #end} in a {@code finally}.
 */
public final class EmoteBendContext {

    /** player, animation and suit-cloth flag pushed by {@link #begin}. */
    private record State(AnimationProcessor animation, AbstractClientPlayer player, boolean suitCovered) {
    }

    /**
     * Each thread keeps its own stack. Nested begins stack, and the top entry is the innermost
     * render.
     */
    private static final ThreadLocal<ArrayDeque<State>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    /** Push the animation context for the player we are about to draw. */
    public static void begin(AbstractClientPlayer player, float tickDelta) {
        // A player without an animation still gets a state pushed with a null animation, so every
        // end() pops a matching begin().
        AnimationApplier applier = player instanceof IAnimatedPlayer ap ? ap.getAnimation() : null;
        if (applier != null) {
            // hand this frame's partial tick to the animation
            applier.setTickDelta(tickDelta);
        }
        // suit-cloth coverage is never reported at present
        boolean suitCovered = ModList.get().isLoaded("cpm") && false;
        // only an active animation with bending enabled is bent
        STACK.get().push(new State(applier != null && applier.isActive() && Helper.isBendEnabled() ? applier : null, player, suitCovered));
    }

    /** Pop the innermost context (call in a {@code finally}). Closes any armour bends still open in this scope first. */
    public static void end() {
        ArrayDeque<State> s = STACK.get();
        if (!s.isEmpty()) {
            // Armour bends are closed before the pop, because endScope matches frames against this
            // very state object.
            if (Helper.isBendEnabled() && ModList.get().isLoaded("cpm")) EmoteArmor.endScope(s.peek());
            s.pop();
        }
    }

    /** Animation to bend from, or null (renders upright) if none is active. */
    public static AnimationProcessor current() {
        ArrayDeque<State> s = STACK.get();
        // An empty stack reads as no animation, so parts render upright.
        return s.isEmpty() ? null : s.peek().animation();
    }

    /** The player whose model is being drawn now, or null. */
    public static AbstractClientPlayer player() {
        ArrayDeque<State> s = STACK.get();
        return s.isEmpty() ? null : s.peek().player();
    }

    /** Identity of the innermost context, or null if there is none. */
    public static Object scope() {
        ArrayDeque<State> s = STACK.get();
        // The State object itself is the scope token. It is compared by identity, so two pushes
        // with equal contents are still different scopes.
        return s.isEmpty() ? null : s.peek();
    }

    /** The current scope's suit-cloth flag (see {@link #begin}). */
    public static boolean suitCovered() {
        ArrayDeque<State> s = STACK.get();
        return !s.isEmpty() && s.peek().suitCovered();
    }
}
