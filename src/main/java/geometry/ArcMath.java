package geometry;

public class ArcMath {
    static final double COS_45 = Math.cos(Math.toRadians(45));

    public static float offsetForAngle(float offset, float arc_radius, boolean applyOffset) {
        // With arc_radius 10 this adds about 2.93, that is 10 × (1 − 0.7071); with applyOffset
        // false, offset comes back unchanged.
        return applyOffset ? (float) (offset + (1 - COS_45) * arc_radius) : offset;
    }


    public static float scaledOffset(float arc_radius, float arc_diameter, boolean applyOffset) {
        float offset = arc_radius * 1.5f;
        return applyOffset ? (float) (offset + (1 - COS_45) * arc_diameter) : offset;
    }

    protected ArcMath() {
    }

}
