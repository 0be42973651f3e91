/*
 * Three shunting signal aspects serialized as "2a", "2b" and "3"; next() cycles TWO_A to TWO_B to
 * THREE and back to TWO_A.
 */
package com.lanmedor.nevssignals;

import net.minecraft.util.StringRepresentable;

public enum ShuntingSignalAspect implements StringRepresentable {
	TWO_A("2a"),
	TWO_B("2b"),
	THREE("3");

	private final String name;

	ShuntingSignalAspect(String name) {
		this.name = name;
	}

	public ShuntingSignalAspect next() {
		return switch (this) {
			case TWO_A -> TWO_B;
			case TWO_B -> THREE;
			case THREE -> TWO_A;
		};
	}

	@Override
	public String getSerializedName() {
		return this.name;
	}
}
