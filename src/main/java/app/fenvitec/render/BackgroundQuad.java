/*
 * Draws one textured rectangle from the origin to (GameConfig.scaleX, GameConfig.scaleY) at depth
 * -0.99, using the shader's position and texture-coordinate attributes. updateGeometry builds the
 * vertex buffer and captures ShaderProgram.mvpMatrix, so it must run before the first draw and
 * again whenever those scale values or that matrix change. draw only binds state and issues the
 * draw call.
 */
package app.fenvitec.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.game.GameConfig;
import app.render.GameRenderer;
import app.render.ShaderProgram;
import app.render.TextureLoader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BackgroundQuad {
    /**
     * Four (u,v) pairs in triangle-strip order, one per vertex corner: (0,0) goes with the origin,
     * (0,1) with (0,scaleY), (1,0) with (scaleX,0) and (1,1) with the far corner.
     */
    private static final float[] texCoords = new float[]{0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f};
    private final FloatBuffer texCoordBuffer;
    private final float[] mvpMatrix = new float[16];
    private FloatBuffer positionBuffer;

    public BackgroundQuad() {

        ByteBuffer bb = ByteBuffer.allocateDirect(texCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        texCoordBuffer = bb.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        ((Buffer) texCoordBuffer).position(0);
    }

    public void draw() {

        GLES20.glUniformMatrix4fv(ShaderProgram.mvpMatrixLocation, 1, false, mvpMatrix, 0);
        GameRenderer.checkGlError("Background", "glUniformMatrix4fv");
        GLES20.glEnableVertexAttribArray(ShaderProgram.positionLocation);
        // Stride 12 is three floats of four bytes, one x,y,z vertex.
        GLES20.glVertexAttribPointer(ShaderProgram.positionLocation, 3, GLES20.GL_FLOAT, false, 12, positionBuffer);
        GLES20.glEnableVertexAttribArray(ShaderProgram.texCoordLocation);
        GLES20.glVertexAttribPointer(ShaderProgram.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, TextureLoader.textureIds[41]);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(ShaderProgram.texCoordLocation);
        GLES20.glDisableVertexAttribArray(ShaderProgram.positionLocation);
    }

    public void updateGeometry() {

        float[] vertices = new float[]{0f,0f, -0.99f, 0f,GameConfig.scaleY, -0.99f, GameConfig.scaleX,0f, -0.99f, GameConfig.scaleX,GameConfig.scaleY, -0.99f};
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        positionBuffer = bb.asFloatBuffer();
        positionBuffer.put(vertices);
        ((Buffer) positionBuffer).position(0);

        float[] identityMatrix = new float[16];
        Matrix.setIdentityM(identityMatrix, 0);
        // Multiplying by the identity copies ShaderProgram.mvpMatrix as it is at this moment, so
        // later changes to it are not seen until updateGeometry runs again.
        Matrix.multiplyMM(mvpMatrix, 0, identityMatrix, 0, ShaderProgram.mvpMatrix, 0);
    }
}
