package geometry;

public class ArcMath {
    static final double COS_45 = Math.cos(Math.toRadians(45));

    public static float offsetForAngle(float offset, float radius, boolean applyOffset) {
        // With radius 10 this adds about 2.93, that is 10 × (1 − 0.7071); with applyOffset
        // false, offset comes back unchanged.
        return applyOffset ? (float) (offset + (1 - COS_45) * radius) : offset;
    }


    public static float scaledOffset(float size, float radius, boolean applyOffset) {
        float offset = size * 1.5f;
        return applyOffset ? (float) (offset + (1 - COS_45) * radius) : offset;
    }

    protected ArcMath() {
    }

}
