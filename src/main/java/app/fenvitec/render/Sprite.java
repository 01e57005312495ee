/*
 * Supplies the shared geometry for textured quads: two static vertex tables copied once into
 * direct float buffers that GL can read, with each sprite starting out hidden until something
 * shows it.
 */
package app.fenvitec.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A Transform drawn as the unit quad (-1..1 on x and y, scaled by the Transform) with a texture.
 * The renderer binds quadBuffer as the position attribute once; sprites set only their texture
 * coordinates.
 */
public class Sprite extends Transform {

    /**
     * Corners in triangle-strip order: bottom-left, top-left, bottom-right, top-right.
     */
    public static final FloatBuffer quadBuffer = floatBuffer(new float[]{
            -1f, -1f, 0f, -1f, 1f, 0f, 1f, -1f, 0f, 1f, 1f, 0f});

    /**
     * Bitmap rows start at the top, so the top corners take t = 0 and the image stands upright.
     */
    static final FloatBuffer texCoordBuffer = floatBuffer(new float[]{
            0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f});

    Sprite() {
        state = ObjectState.OBJ_HIDDEN;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float, so the twelve quad values take 48 bytes; GL reads the direct
        // buffer as raw memory, hence native byte order.
        FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(values).position(0);
        return fb;
    }
}
