/*
 * Holds an object's position, rotation and scale as separate 4x4 matrices and composes them into
 * modelMatrix as ShaderProgram.mvpMatrix × translation × rotation × scale. The setters change only
 * the parts, so updateMatrix must be called after them and before drawing.
 */
package app.fenvitec.render;

import android.opengl.Matrix;

import app.render.ShaderProgram;

public class Transform {

	public enum ObjectState {
		OBJ_HIDDEN,
		OBJ_VISIBLE,
		CARD_BACK,
		CARD_TAKEN,
		CARD_INHAND,
		CARD_ON_TABLE;
	}

    public  ObjectState state;
	/**
	 * One scratch matrix shared by every instance, so updateMatrix calls must not overlap across
	 * threads.
	 */
	private static final  float[] tmpMatrix = new float[16];

    final float[] modelMatrix = new float[16];   //projection * world
    private final float[] worldMatrix = new float[16];     //translation * rotation * scale
    private final float[] rotationMatrix = new float[16];
    private final float[] scaleMatrix = new float[16];
    private final float[] translationMatrix = new float[16];

    public float z = 0, y = 0, x = 0, angle = 0;

    Transform() {
        Matrix.setIdentityM(translationMatrix, 0);
        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.setIdentityM(rotationMatrix, 0);
    }

    public void setPosition(float xx, float yy, float zz) {
        x = xx;
        y = yy;
        z = zz;
        // In column-major layout, elements 12 to 14 form the translation column.
        translationMatrix[12] = xx;
        translationMatrix[13] = yy;
        translationMatrix[14] = zz;
    }

    public void setScale(float sx, float sy, float sz) {
        // Diagonal entries of the column-major matrix; all other entries keep their identity
        // values.
        scaleMatrix[0] = sx;
        scaleMatrix[5] = sy;
        scaleMatrix[10] = sz;
    }

    public void updateMatrix() {

        Matrix.multiplyMM(tmpMatrix, 0, rotationMatrix, 0, scaleMatrix, 0);
        Matrix.multiplyMM(worldMatrix, 0, translationMatrix, 0, tmpMatrix, 0);
        Matrix.multiplyMM(modelMatrix, 0, ShaderProgram.mvpMatrix, 0, worldMatrix, 0);
    }

    public void setZ(float zz) {
        z = zz;
        translationMatrix[14] = zz;
    }

    public void setRotation(float degrees, float xx, float yy, float zz) {
        angle = degrees;
        Matrix.setRotateM(rotationMatrix, 0, degrees, xx, yy, zz);
    }
}
