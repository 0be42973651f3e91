// Stand-in for Create's SuperByteBuffer (stubs/): a model with light and transforms; renderInto emits one
// vertex at the transformed origin and, for a BufferBuilder, records the model id.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class SuperByteBuffer {
    private final String model;
    private final Matrix4f transform = new Matrix4f();
    private int light;

    public SuperByteBuffer(String model) {
        this.model = model;
    }

    public SuperByteBuffer light(int light) {
        this.light = light;
        return this;
    }

    public SuperByteBuffer translate(double x, double y, double z) {
        transform.translate((float) x, (float) y, (float) z);
        return this;
    }

    public SuperByteBuffer rotate(Quaternionf rotation) {
        transform.rotate(rotation);
        return this;
    }

    public void renderInto(PoseStack pose, VertexConsumer consumer) {
        pose.pushPose();
        pose.last().pose().mul(transform);
        consumer.addVertex(pose.last(), 0, 0, 0).setLight(light);
        pose.popPose();
        if (consumer instanceof BufferBuilder builder) builder.models.add(model);
    }
}
