// Stand-in for Create's LerpedFloat (stubs/): a value that chases a target each tick and interpolates between ticks.
package net.createmod.catnip.animation;

public class LerpedFloat {
    private float previous, value, target, speed;
    private Chaser chaser = Chaser.LINEAR;

    public static LerpedFloat linear() {
        return new LerpedFloat();
    }

    public void chase(double target, double speed, Chaser chaser) {
        this.target = (float) target;
        this.speed = (float) speed;
        this.chaser = chaser;
    }

    public void tickChaser() {
        previous = value;
        value = chaser.chase(value, speed, target);
    }

    public float getValue(float partialTicks) {
        return previous + (value - previous) * partialTicks;
    }

    /** Next value from the current one, moving toward the target at the given speed. */
    @FunctionalInterface
    public interface Chaser {
        /** Moves `speed` units per tick, stopping on the target. */
        Chaser LINEAR = (current, speed, target) -> current < target
                ? Math.min(target, current + speed) : Math.max(target, current - speed);
        /** Closes the fraction `speed` of the gap per tick, snapping once within 1/64. */
        Chaser EXP = (current, speed, target) -> {
            float next = current + (target - current) * speed;
            return Math.abs(target - next) < 1 / 64F ? target : next;
        };

        float chase(float current, float speed, float target);
    }
}
