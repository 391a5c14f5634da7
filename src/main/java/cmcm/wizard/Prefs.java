/*
 * Stores wizard values in the private "wizard" preferences file. Booleans are stored as booleans
 * and anything else as its string, so get returns a Boolean or a String.
 */
package cmcm.wizard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The wizard's preferences; a value is stored as a Boolean or as its String.
 */
public class Prefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("wizard", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // A null value is stored as the string "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defValue) {
        // getAll gives back the stored type, so a number put earlier returns as a String; an
        // absent key gives defValue.
        Object value = prefs(context).getAll().get(key);
        return value != null ? value : defValue;
    }
}
