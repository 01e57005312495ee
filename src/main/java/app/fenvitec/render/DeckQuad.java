/*
 * Draws a fixed 0.1 by 0.1 quad with texture index 42 through the inherited model matrix. Its
 * position must be set and updateMatrix called before draw for the matrix to reflect that
 * position.
 */
package app.fenvitec.render;

import android.opengl.GLES20;

import app.render.ShaderProgram;
import app.render.TextureLoader;

public final class DeckQuad extends Sprite {

	public DeckQuad() {
        setScale(0.1f, 0.1f, 1.0f);
        setRotation(0, 0, 0, 1.0f);
    }

    public final void draw() {

        GLES20.glUniformMatrix4fv(ShaderProgram.mvpMatrixLocation, 1, false, modelMatrix, 0);
        GLES20.glVertexAttribPointer(ShaderProgram.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, TextureLoader.textureIds[42]);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
