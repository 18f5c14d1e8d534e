/*
 * Preference keys generated by AndroidAnnotations into one app-wide SharedPreferences file.
 */
package cn.elvatia.ichequan.base;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface MyPrefs {
    int id();
    String mobile();
    String nickname();
    String photo();
}
