/*
 * Uploads the game's images as OpenGL ES textures. The 40 card faces come from one of ten deck
 * tables chosen by the deck preference; after them come a card back from cardBacks, a table
 * background and one more image, both taken from deck0Images. glGenTextures creates all names in
 * one call, and textureIds[i] holds the texture for slot i of deck0Images. load must run on a
 * thread with a current GL context. Calling it again deletes the previous textures before creating
 * new ones.
 */
package app.render;

import static android.opengl.GLES20.GL_CLAMP_TO_EDGE;
import static android.opengl.GLES20.GL_LINEAR;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_TEXTURE_MAG_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_MIN_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_S;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_T;
import static android.opengl.GLES20.GL_UNPACK_ALIGNMENT;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glDeleteTextures;
import static android.opengl.GLES20.glGenTextures;
import static android.opengl.GLES20.glPixelStorei;
import static android.opengl.GLES20.glTexParameterf;
import static android.opengl.GLES20.glTexParameteri;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import androidx.preference.PreferenceManager;

import com.ixteto.fenvitec15.R;

public class TextureLoader {

  // 40 card faces, then the card back, the table background and the fenvitec image
  private static final int[] deck0Images = {
    2131231039, 2131231040, 2131231051, 2131231062, 2131231073,
    2131231074, 2131231075, 2131231076, 2131231077, 2131231078,

    2131231041, 2131231042, 2131231043, 2131231044, 2131231045,
    2131231046, 2131231047, 2131231048, 2131231049, 2131231050,

    2131231052, 2131231053, 2131231054, 2131231055, 2131231056,
    2131231057, 2131231058, 2131231059, 2131231060, 2131231061,

    2131231063, 2131231064, 2131231065, 2131231066, 2131231067,
    2131231068, 2131231069, 2131231070, 2131231071, 2131231072,

    R.drawable.dogback01,
    2131230856,
    R.drawable.fenvitec
  };

  /**
   * Chosen by the table background preference. load copies the chosen entry into slot 41 of
   * deck0Images.
   */
  private static final int[] tableBackgrounds = {
    2131230856,
    R.drawable.bg02,
    R.drawable.bg03,
    R.drawable.bg04,
    2131230860,
    2131230861
  };


  /**
   * This table and each other deck table hold only 40 entries, so slots 40–42 resolve through
   * deck0Images.
   */
  private static final int[] deck1Images = {
    2131231288, 2131231289, 2131231300, 2131231311, 2131231322,
    2131231323, 2131231324, 2131231325, 2131231326, 2131231327,

    2131231290, 2131231291, 2131231292, 2131231293, 2131231294,
    2131231295, 2131231296, 2131231297, 2131231298, 2131231299,

    2131231301, 2131231302, 2131231303, 2131231304, 2131231305,
    2131231306, 2131231307, 2131231308, 2131231309, 2131231310,

    2131231312, 2131231313, 2131231314, 2131231315, 2131231316,
    2131231317, 2131231318, 2131231319, 2131231320, 2131231321
  };


  private static final int[] deck2Images = {
    2131230931, 2131230932, 2131230943, 2131230954, 2131230965,
    2131230966, 2131230967, 2131230968, 2131230969, 2131230970,

    2131230933, 2131230934, 2131230935, 2131230936, 2131230937,
    2131230938, 2131230939, 2131230940, 2131230941, 2131230942,

    2131230944, 2131230945, 2131230946, 2131230947, 2131230948,
    2131230949, 2131230950, 2131230951, 2131230952, 2131230953,

    2131230955, 2131230956, 2131230957, 2131230958, 2131230959,
    2131230960, 2131230961, 2131230962, 2131230963, 2131230964
  };


  private static final int[] deck3Images = {
    2131230815, 2131230816, 2131230827, 2131230838, 2131230849,
    2131230850, 2131230851, 2131230852, 2131230853, 2131230854,

    2131230817, 2131230818, 2131230819, 2131230820, 2131230821,
    2131230822, 2131230823, 2131230824, 2131230825, 2131230826,

    2131230828, 2131230829, 2131230830, 2131230831, 2131230832,
    2131230833, 2131230834, 2131230835, 2131230836, 2131230837,

    2131230839, 2131230840, 2131230841, 2131230842, 2131230843,
    2131230844, 2131230845, 2131230846, 2131230847, 2131230848
  };

  private static final int[] deck4Images = {
    2131230997, 2131230998, 2131231009, 2131231020, 2131231031,
    2131231032, 2131231033, 2131231034, 2131231035, 2131231036,

    2131230999, 2131231000, 2131231001, 2131231002, 2131231003,
    2131231004, 2131231005, 2131231006, 2131231007, 2131231008,

    2131231010, 2131231011, 2131231012, 2131231013, 2131231014,
    2131231015, 2131231016, 2131231017, 2131231018, 2131231019,

    2131231021, 2131231022, 2131231023, 2131231024, 2131231025,
    2131231026, 2131231027, 2131231028, 2131231029, 2131231030
  };

  private static final int[] deck5Images = {
    2131231107, 2131231108, 2131231119, 2131231130, 2131231141,
    2131231142, 2131231143, 2131231144, 2131231145, 2131231146,

    2131231109, 2131231110, 2131231111, 2131231112, 2131231113,
    2131231114, 2131231115, 2131231116, 2131231117, 2131231118,

    2131231120, 2131231121, 2131231122, 2131231123, 2131231124,
    2131231125, 2131231126, 2131231127, 2131231128, 2131231129,

    2131231131, 2131231132, 2131231133, 2131231134, 2131231135,
    2131231136, 2131231137, 2131231138, 2131231139, 2131231140
  };

  private static final int[] deck6Images = {
    2131231167, 2131231168, 2131231179, 2131231190, 2131231201,
    2131231202, 2131231203, 2131231204, 2131231205, 2131231206,

    2131231169, 2131231170, 2131231171, 2131231172, 2131231173,
    2131231174, 2131231175, 2131231176, 2131231177, 2131231178,

    2131231180, 2131231181, 2131231182, 2131231183, 2131231184,
    2131231185, 2131231186, 2131231187, 2131231188, 2131231189,

    2131231191, 2131231192, 2131231193, 2131231194, 2131231195,
    2131231196, 2131231197, 2131231198, 2131231199, 2131231200
  };

  private static final int[] deck7Images = {
    2131231207, 2131231208, 2131231219, 2131231230, 2131231241,
    2131231242, 2131231243, 2131231244, 2131231245, 2131231246,

    2131231209, 2131231210, 2131231211, 2131231212, 2131231213,
    2131231214, 2131231215, 2131231216, 2131231217, 2131231218,

    2131231220, 2131231221, 2131231222, 2131231223, 2131231224,
    2131231225, 2131231226, 2131231227, 2131231228, 2131231229,

    2131231231, 2131231232, 2131231233, 2131231234, 2131231235,
    2131231236, 2131231237, 2131231238, 2131231239, 2131231240
  };

  private static final int[] deck8Images = {
    2131231248, 2131231249, 2131231260, 2131231271, 2131231282,
    2131231283, 2131231284, 2131231285, 2131231286, 2131231287,

    2131231250, 2131231251, 2131231252, 2131231253, 2131231254,
    2131231255, 2131231256, 2131231257, 2131231258, 2131231259,

    2131231261, 2131231262, 2131231263, 2131231264, 2131231265,
    2131231266, 2131231267, 2131231268, 2131231269, 2131231270,

    2131231272, 2131231273, 2131231274, 2131231275, 2131231276,
    2131231277, 2131231278, 2131231279, 2131231280, 2131231281
  };

  private static final int[] deck9Images = {
    2131231347, 2131231348, 2131231359, 2131231370, 2131231381,
    2131231382, 2131231383, 2131231384, 2131231385, 2131231386,

    2131231349, 2131231350, 2131231351, 2131231352, 2131231353,
    2131231354, 2131231355, 2131231356, 2131231357, 2131231358,

    2131231360, 2131231361, 2131231362, 2131231363, 2131231364,
    2131231365, 2131231366, 2131231367, 2131231368, 2131231369,

    2131231371, 2131231372, 2131231373, 2131231374, 2131231375,
    2131231376, 2131231377, 2131231378, 2131231379, 2131231380
  };

  private static final int[] cardBacks = {
    R.drawable.dogback01,
    R.drawable.dogback02,
    R.drawable.dogback03,
    R.drawable.dogback04,
    R.drawable.dogback05
  };


  /**
   * Sized to deck0Images, 43 slots. load fills it with texture names, and unload sets them back to
   * 0.
   */
  public static final int[] textureIds = new int[43];

  /**
   * Uses the table for selectedDeck 0–9 when id falls inside it; any other deck number, or an id
   * past that table's end, falls back to deck0Images[id]. E.g. getCardResId(3, 41) misses
   * deck3Images (length 40) and returns deck0Images[41]. An id of 43 or more throws
   * ArrayIndexOutOfBoundsException.
   */
  public static int getCardResId(int selectedDeck, int id) {
    int deckId;
    if(id < deck0Images.length && selectedDeck == 0) {
      deckId = deck0Images[id];
    } else if(id < deck1Images.length && selectedDeck == 1) {
      deckId = deck1Images[id];
    } else if(id < deck2Images.length && selectedDeck == 2) {
      deckId = deck2Images[id];
    } else if(id < deck3Images.length && selectedDeck == 3) {
      deckId = deck3Images[id];
    } else if(id < deck4Images.length && selectedDeck == 4) {
      deckId = deck4Images[id];
    } else if(id < deck5Images.length && selectedDeck == 5) {
      deckId = deck5Images[id];
    } else if(id < deck6Images.length && selectedDeck == 6) {
      deckId = deck6Images[id];
    } else if(id < deck7Images.length && selectedDeck == 7) {
      deckId = deck7Images[id];
    } else if(id < deck8Images.length && selectedDeck == 8) {
      deckId = deck8Images[id];
    } else if(id < deck9Images.length && selectedDeck == 9) {
      deckId = deck9Images[id];
    } else
      deckId = deck0Images[id];

    return deckId;
  }

  /**
   * Set after a full upload, so the next load deletes the current set first.
   */
  private static boolean loaded = false;
  static void load(Context context) {
    if(loaded) {
      // Cleared before unload, so the flag stays false if the following upload fails partway.
      loaded = false;
      unload();
    }

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    int selectedDeck = prefs.getInt("pref_deck", 1);
    int selectedBG   = prefs.getInt("pref_tablebg", 0);
    try {
      // Writes into the shared static table, so the choice persists for later getCardResId calls.
      // An out-of-range index is caught and printed, and slot 41 keeps its previous value.
      deck0Images[41] = tableBackgrounds[selectedBG];
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }


    // All 43 names are generated before any image is decoded.
    glGenTextures(textureIds.length, textureIds, 0);

    // id and i advance together, so slot i's image lands in textureIds[i].
    for(int id = 0, i = 0; i < deck0Images.length; ++i) {
      int deckId;
      if(i == 40) {
        int selectedBack = prefs.getInt("pref_cardback", 2);
        // The modulo wraps larger saved values onto the five backs, e.g. 7 picks index 2.
        deckId = cardBacks[selectedBack % cardBacks.length];
      } else {
        // For slots 41 and 42 this falls back to deck0Images, since the other deck tables stop at
        // 40.
        deckId = getCardResId(selectedDeck, i);
      }

      Bitmap bm = BitmapFactory.decodeResource(context.getResources(), deckId);

      glBindTexture(GL_TEXTURE_2D, textureIds[id]);
      GameRenderer.checkGlError("TexturesManager", "glBindTexture");

      // Linear filtering without mipmaps plus edge clamping is also what OpenGL ES 2.0 requires
      // for textures whose sides are not powers of two.
      glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
      glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
      glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
      glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

      // Alignment 1 lets rows of any byte width unpack without padding.
      glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
      // texImage2D copies the pixels into GL, so the bitmap can be recycled right after.
      GLUtils.texImage2D(GL_TEXTURE_2D, 0, bm, 0);
      GameRenderer.checkGlError("TexturesManager", "GLUtils.texImage2D");
      bm.recycle();
      ++id;
    }
    loaded = true;
  }

  private static void unload() {

    // Deletes all 43 names in one call. The array is then zeroed so old names are not bound again.
    glDeleteTextures(textureIds.length, textureIds, 0);

    for(int id = 0; id < textureIds.length; ++id) {
      textureIds[id] = 0;
    }
    loaded = false;
  }
}
