/*
 * STAND-IN for CameraX (androidx.camera:camera-core), class androidx.camera.core.FocusMeteringAction:
 * the points for auto focus (AF).
 */
package androidx.camera.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class FocusMeteringAction {
    public static final int FLAG_AF = 1;
    public static final int FLAG_AE = 1 << 1;
    public static final int FLAG_AWB = 1 << 2;

    private final List<MeteringPoint> pointsAf;

    FocusMeteringAction(Builder builder) {
        pointsAf = Collections.unmodifiableList(new ArrayList<>(builder.pointsAf));
    }

    public List<MeteringPoint> getMeteringPointsAf() {
        return pointsAf;
    }

    public static class Builder {
        final List<MeteringPoint> pointsAf = new ArrayList<>();

        /** {@code meteringMode}: a combination of FLAG_AF, FLAG_AE and FLAG_AWB. */
        public Builder(MeteringPoint point, int meteringMode) {
            if (point == null) throw new NullPointerException("point");
            if (meteringMode < FLAG_AF || meteringMode > (FLAG_AF | FLAG_AE | FLAG_AWB)) {
                throw new IllegalArgumentException("Invalid metering mode " + meteringMode);
            }
            // AE and AWB flags add no point here, unlike the real builder, which keeps those lists
            // too.
            if ((meteringMode & FLAG_AF) != 0) pointsAf.add(point);
        }

        /** The synthetic lens stays in focus: there is nothing to cancel. */
        public Builder setAutoCancelDuration(long duration, TimeUnit timeUnit) {
            if (duration < 1) throw new IllegalArgumentException("autoCancelDuration must be at least 1");
            // Checked, then dropped; the real builder stores the duration.
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(this);
        }
    }
}
