/*
 * Keeps the isolated_process_skip flag in the private "mtd_config" preferences; the reset writes
 * false with apply, so the disk write happens in the background.
 */
package app.security;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class MtdConfigPrefs {

   public static void resetIsolatedProcessSkip(Context context) {
      SharedPreferences.Editor editor = context.getSharedPreferences("mtd_config", 0).edit();
      editor.putBoolean("isolated_process_skip", false);
      editor.apply();
   }

   public static void getIsolatedProcessSkip(Context context) {
      context.getSharedPreferences("mtd_config", 0).getBoolean("isolated_process_skip", true);
   }
}
