/*
 * Stand-in for CPM's VBuffers: the buffers that a CPM part draws into. A replay set records what is
 * drawn and writes it through on finishAll.
 */
package com.tom.cpl.render;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class VBuffers {
    private final VertexBuffer buffer;
    private final boolean batched;
    private final Runnable flush;

    public VBuffers(VertexBuffer buffer, boolean batched) {
        this(buffer, batched, buffer::finish);
    }

    private VBuffers(VertexBuffer buffer, boolean batched, Runnable flush) {
        this.buffer = buffer;
        this.batched = batched;
        this.flush = flush;
    }

    public VertexBuffer getBuffer() {
        return buffer;
    }

    public boolean isBatched() {
        return batched;
    }

    public VBuffers replay() {
        List<float[]> vertices = new ArrayList<>();
        float[] next = new float[12];
        VertexBuffer recorder = new VertexBuffer() {
            @Override
            public VertexBuffer pos(float x, float y, float z) {
                return set(0, x, y, z);
            }

            @Override
            public VertexBuffer color(float red, float green, float blue, float alpha) {
                return set(3, red, green, blue, alpha);
            }

            @Override
            public VertexBuffer tex(float u, float v) {
                return set(7, u, v);
            }

            @Override
            public VertexBuffer normal(float x, float y, float z) {
                return set(9, x, y, z);
            }

            private VertexBuffer set(int at, float... values) {
                System.arraycopy(values, 0, next, at, values.length);
                return this;
            }

            @Override
            public void endVertex() {
                vertices.add(next.clone());
            }

            @Override
            public void finish() {
            }
        };
        return new VBuffers(recorder, batched, () -> {
            for (float[] v : vertices)
                buffer.addVertex(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11]);
            vertices.clear();
            flush.run();
        });
    }

    public void finishAll() {
        flush.run();
    }

    /** The same set with every buffer wrapped. */
    public VBuffers map(Function<VertexBuffer, VertexBuffer> wrap) {
        return new VBuffers(wrap.apply(buffer), batched, flush);
    }
}
