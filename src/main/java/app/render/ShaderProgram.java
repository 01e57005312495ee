/*
 * Owns the single GL program used for every textured quad. build compiles both shaders, links them
 * and caches the uniform and attribute locations in static fields, which the renderer and sprites
 * then read. The projection matrix starts as identity and is replaced by the renderer on each
 * surface size change. build must run on the GL thread with a current context, and the cached
 * handles hold only for that context.
 */
package app.render;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

/**
 * The textured-quad program every sprite draws with, its attribute and uniform locations, and the
 * projection that Transforms multiply into their model matrices.
 */
public final class ShaderProgram {

    /**
     * Positions are transformed by the one combined matrix; texture coordinates pass through
     * unchanged.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";

    /**
     * Each fragment is the texel colour as sampled, alpha included, which the renderer's blending
     * then uses.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    /**
     * Orthographic projection over the world, set when the surface changes.
     */
    public static final float[] mvpMatrix = new float[16];

    /**
     * Zero until build runs; an attribute or uniform that the linker dropped reads as -1.
     */
    public static int program;
    public static int mvpMatrixLocation;
    public static int positionLocation;
    public static int texCoordLocation;

    static {
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    private ShaderProgram() {
    }

    /**
     * Compiles and links the program and reads its locations. Needs a current GL context.
     */
    static void build() {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link is only logged; build still stores the program and its locations.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e("ShaderProgram", "link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        mvpMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoord");
        GameRenderer.checkGlError("ShaderProgram", "build");
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e("ShaderProgram", "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        // The handle is returned even when compilation failed, so the failure shows up as a link
        // error.
        return shader;
    }
}
