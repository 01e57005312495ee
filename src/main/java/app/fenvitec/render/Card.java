/*
 * Models one playing card as a sprite. An id of the form suit*10 + rank-1 gives its rank, suit,
 * scale value and localized label. When it is drawn, its state chooses between its own face
 * texture and the shared texture at index 40. savePose records position and angle; isMoving
 * measures drift from that saved pose, and restoreSavedPose puts the card back, so savePose must
 * come first for either of them to mean anything. Cards order by depth z through compareTo.
 */
package app.fenvitec.render;

import android.content.Context;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import app.game.GameConfig;
import app.render.ShaderProgram;
import app.render.TextureLoader;

import com.ixteto.fenvitec15.R;

import java.util.Locale;

public final class Card extends Sprite implements Comparable<Card> {

    public static float halfWidth = 0.09f;
    public static float halfHeight = 0.13f;

    /**
     * Computed once at class load from the half sizes, giving 0.18 by 0.26; assigning halfWidth or
     * halfHeight later leaves these two unchanged.
     */
    public static float width = halfWidth * 2;
    public static float height = halfHeight * 2;
    public final int id;
    public final int rank;    // 1..10
    public final String label;
    public final float scale;
    public final int suit;
    public boolean enabled;
	// pose stored by savePose()
	private float savedX;
	private float savedY;
	private float savedZ;
	private float savedAngle;

    public Card(@NonNull Context ctx, int id, int deck) {

        this.id = id;
        // For id 26: rank 26 % 10 + 1 = 7 and suit 26 / 10 = 2.
        this.rank = id % 10 + 1;
        this.suit = id / 10;
        this.scale = computeScale();
        // Decks 2 and 4 use the French-suit strings and any other deck value uses the Italian
        // ones; a suit outside 0..3 gets the label "-".
        switch (deck) {
            case 2:
            case 4: // french suits
                switch (suit) {
                    case 0:
                        label = ctx.getString(R.string.s_of_hearts_fr, GameConfig.cardNames[rank - 1]);
                        break;
                    case 1:
                        label = ctx.getString(R.string.s_of_diamonds_fr, GameConfig.cardNames[rank - 1]);
                        break;
                    case 2:
                        label = ctx.getString(R.string.s_of_clubs_fr, GameConfig.cardNames[rank - 1]);
                        break;
                    case 3:
                        label = ctx.getString(R.string.s_of_swords_fr, GameConfig.cardNames[rank - 1]);
                        break;
                    default:
                        label = "-";
                }
                break;
            default: // italian suits
                switch (suit) {
                    case 0:
                        label = ctx.getString(R.string.s_of_cups, GameConfig.cardNames[rank - 1]);
                        break;
                    case 1:
                        label = ctx.getString(R.string.s_of_coins, GameConfig.cardNames[rank - 1]);
                        break;
                    case 2:
                        label = ctx.getString(R.string.s_of_clubs, GameConfig.cardNames[rank - 1]);
                        break;
                    case 3:
                        label = ctx.getString(R.string.s_of_swords, GameConfig.cardNames[rank - 1]);
                        break;
                    default:
                        label = "-";
                }
        }

        setScale(halfWidth, halfHeight, 1.0f);
        setRotation(0, 0, 0, 1.0f);
    }

    private float computeScale() {

        // Worked values: rank 3 of suit 0 gives 0.05; rank 5 of suit 2 gives 0.075; rank 7 of suit
        // 1 gives 0.075 + 0.5 + 0.2 + 1 = 1.775.
        float s = 0.05f;
        if (rank > 4) {
            s = 1.5f * 0.05f;
        }
        if (rank == 7) {
            s += 0.5f;
        }
        if (suit == 1) { // better coins
            s += 0.2f;
            if (rank == 7) {
                s += 1f;
            }
        }
        return s;
    }

    public boolean contains(float pxWorld, float pyWorld) {

        // Axis-aligned box around the centre (x, y) with strict bounds, so a point exactly on an
        // edge counts as outside; angle is not taken into account.
        return pxWorld > x - halfWidth && pxWorld < x + halfWidth && pyWorld > y - halfHeight && pyWorld < y + halfHeight;
    }

    public final void draw() {

        // Only the matrix, the texture-coordinate pointer and the texture are set here, so the
        // position attribute and its array must already be set up before this call.
        GLES20.glUniformMatrix4fv(ShaderProgram.mvpMatrixLocation, 1, false, modelMatrix, 0);
        GLES20.glVertexAttribPointer(ShaderProgram.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        if (state == Transform.ObjectState.CARD_INHAND || state == Transform.ObjectState.CARD_ON_TABLE)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, TextureLoader.textureIds[id]);
        else
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, TextureLoader.textureIds[40]); //back
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Declared after height, so it is initialized to 0.26 / 10 = 0.026.
     */
    private static final float movingThreshold = height / 10f;
	public boolean isMoving() {
		return Math.abs(x - savedX) > movingThreshold || Math.abs(y - savedY) > movingThreshold;
	}

	public void restoreSavedPose() {

		setPosition(savedX, savedY, savedZ);
		setRotation(savedAngle, 0, 0, 1.0f);
        // Needed because setPosition and setRotation change only the component matrices.
        updateMatrix();
	}

	public void savePose() {
		savedX = x;
		savedY = y;
		savedZ = z;
		savedAngle = angle;
	}


	/**
	 * Indexed by the state's ordinal, so these six entries must stay in the same order as
	 * ObjectState.
	 */
	private static final String[] statusNames = new String[]{"hidden", "visible", "back", "taken", "inhand", "ontable" };

	@NonNull
	@Override
    public String toString() {
        return String.format(Locale.getDefault(), "Id:%d %s [x:%.2f, y:%.2f, z:%.3f] status:%s enabled:%b", id, label, x, y, z,
				statusNames[state.ordinal()], enabled);
    }

    @Override
    public int compareTo(@NonNull Card other) {
        if (this.z == other.z)
            return 0; //must not be
        return this.z < other.z ? -1 : 1;
    }
}
