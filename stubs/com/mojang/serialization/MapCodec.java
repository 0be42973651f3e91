// Stand-in for DataFixerUpper's MapCodec (stubs/): blocks must declare one; nothing here encodes or decodes.
package com.mojang.serialization;

public final class MapCodec<A> {
    private MapCodec() {}

    public static <A> MapCodec<A> unit() { return new MapCodec<>(); }
}
