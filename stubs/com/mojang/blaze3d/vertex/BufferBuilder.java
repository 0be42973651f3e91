// Stand-in for Minecraft's BufferBuilder (stubs/): keeps the vertices and the baked models put into it.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;
import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    public final List<Vector3f> vertices = new ArrayList<>();
    /** Ids of the models rendered into this buffer (see SuperByteBuffer.renderInto). */
    public final List<String> models = new ArrayList<>();

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new Vector3f(x, y, z));
        return this;
    }
}
