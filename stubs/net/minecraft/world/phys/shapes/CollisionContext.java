// Stand-in for Minecraft's CollisionContext (stubs/): who is asking for a shape; carries nothing here.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};

    static CollisionContext empty() { return EMPTY; }
}
