/*
 * Stand-in for PlayerAnimator's AnimationProcessor: plays an emote that the host gives as data, per
 * bone an axis and a bend at its first and at its last tick, interpolated by tick plus tick delta.
 */
package dev.kosmx.playerAnim.core.impl;

import dev.kosmx.playerAnim.core.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class AnimationProcessor {
    private final Map<String, float[]> bends = new HashMap<>();
    private int length, tick;
    private float tickDelta;

    /** Plays an emote of {@code length} ticks; each bone's row is {axis, bend} at the start, then at the end. */
    public void play(int length, Map<String, float[]> bends) {
        this.length = length;
        this.tick = 0;
        this.bends.clear();
        this.bends.putAll(bends);
    }

    public void tick() {
        tick++;
    }

    public boolean isActive() {
        return tick < length;
    }

    public void setTickDelta(float tickDelta) {
        this.tickDelta = tickDelta;
    }

    /** The bone's (axis, bend) now; (0, 0) for a bone the emote does not move. */
    public Pair<Float, Float> getBend(String bone) {
        float[] key = bends.get(bone);
        if (key == null) return new Pair<>(0f, 0f);
        float t = Math.min(1, (tick + tickDelta) / length);
        return new Pair<>(key[0] + (key[2] - key[0]) * t, key[1] + (key[3] - key[1]) * t);
    }
}
