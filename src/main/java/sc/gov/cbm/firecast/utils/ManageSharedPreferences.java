package sc.gov.cbm.firecast.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Grava e lê valores nos arquivos de preferências do app. Um texto ou conjunto ausente volta
 * null; um inteiro ausente volta 0.
 */
public class ManageSharedPreferences {

    private static SharedPreferences.Editor editor(Context context, String arquivo) {
        return context.getSharedPreferences(arquivo, Context.MODE_PRIVATE).edit();
    }

    public static void putInSharedPreferences(Context context, String arquivo, String chave, String valor) {
        editor(context, arquivo).putString(chave, valor).apply();
    }

    public static void putInSharedPreferences(Context context, String arquivo, String chave, int valor) {
        editor(context, arquivo).putInt(chave, valor).apply();
    }

    public static void putInSharedPreferences(Context context, String arquivo, String chave, Set<String> valor) {
        editor(context, arquivo).putStringSet(chave, valor).apply();
    }

    public static String getStringFromSharedPreference(Context context, String arquivo, String chave) {
        return context.getSharedPreferences(arquivo, Context.MODE_PRIVATE).getString(chave, null);
    }

    /**
     * Devolve uma cópia, pois o conjunto guardado não pode ser alterado por quem o lê.
     */
    public static Set<String> getSetStringFromSharedPreference(Context context, String arquivo, String chave) {
        Set<String> valor = context.getSharedPreferences(arquivo, Context.MODE_PRIVATE).getStringSet(chave, null);
        return valor == null ? null : new LinkedHashSet<>(valor);
    }

    public static int getIntFromSharedPreference(Context context, String arquivo, String chave) {
        return context.getSharedPreferences(arquivo, Context.MODE_PRIVATE).getInt(chave, 0);
    }
}
