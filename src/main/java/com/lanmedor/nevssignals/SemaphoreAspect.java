/*
 * Two-state semaphore aspect whose next() toggles between DANGER and CLEAR; each state serializes
 * as its lowercase name.
 */
package com.lanmedor.nevssignals;

import net.minecraft.util.StringRepresentable;

public enum SemaphoreAspect implements StringRepresentable {
	DANGER("danger"),
	CLEAR("clear");

	private final String name;

	SemaphoreAspect(String name) {
		this.name = name;
	}

	public SemaphoreAspect next() {
		return this == DANGER ? CLEAR : DANGER;
	}

	@Override
	public String getSerializedName() {
		return this.name;
	}
}
