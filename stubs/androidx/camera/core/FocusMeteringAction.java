/*
 * STAND-IN for CameraX (androidx.camera:camera-core), class androidx.camera.core.FocusMeteringAction:
 * the points for auto focus (AF), auto exposure (AE) and auto white balance (AWB) and when the
 * action is cancelled by itself.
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

    private static final long DEFAULT_AUTOCANCEL_DURATION = 5000;

    private final List<MeteringPoint> pointsAf;
    private final List<MeteringPoint> pointsAe;
    private final List<MeteringPoint> pointsAwb;
    private final long autoCancelDurationInMillis;

    FocusMeteringAction(Builder builder) {
        pointsAf = Collections.unmodifiableList(new ArrayList<>(builder.pointsAf));
        pointsAe = Collections.unmodifiableList(new ArrayList<>(builder.pointsAe));
        pointsAwb = Collections.unmodifiableList(new ArrayList<>(builder.pointsAwb));
        autoCancelDurationInMillis = builder.autoCancelDurationInMillis;
    }

    public List<MeteringPoint> getMeteringPointsAf() {
        return pointsAf;
    }

    public List<MeteringPoint> getMeteringPointsAe() {
        return pointsAe;
    }

    public List<MeteringPoint> getMeteringPointsAwb() {
        return pointsAwb;
    }

    public long getAutoCancelDurationInMillis() {
        return autoCancelDurationInMillis;
    }

    public boolean isAutoCancelEnabled() {
        return autoCancelDurationInMillis > 0;
    }

    public static class Builder {
        final List<MeteringPoint> pointsAf = new ArrayList<>();
        final List<MeteringPoint> pointsAe = new ArrayList<>();
        final List<MeteringPoint> pointsAwb = new ArrayList<>();
        long autoCancelDurationInMillis = DEFAULT_AUTOCANCEL_DURATION;

        /** {@code meteringMode}: a combination of FLAG_AF, FLAG_AE and FLAG_AWB. */
        public Builder(MeteringPoint point, int meteringMode) {
            if (point == null) throw new NullPointerException("point");
            if (meteringMode < FLAG_AF || meteringMode > (FLAG_AF | FLAG_AE | FLAG_AWB)) {
                throw new IllegalArgumentException("Invalid metering mode " + meteringMode);
            }
            if ((meteringMode & FLAG_AF) != 0) pointsAf.add(point);
            if ((meteringMode & FLAG_AE) != 0) pointsAe.add(point);
            if ((meteringMode & FLAG_AWB) != 0) pointsAwb.add(point);
        }

        public Builder setAutoCancelDuration(long duration, TimeUnit timeUnit) {
            if (duration < 1) throw new IllegalArgumentException("autoCancelDuration must be at least 1");
            autoCancelDurationInMillis = timeUnit.toMillis(duration);
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(this);
        }
    }
}
