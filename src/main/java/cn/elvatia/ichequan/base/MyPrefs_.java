package cn.elvatia.ichequan.base;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class MyPrefs_ extends SharedPreferencesHelper {
    private static final String FILE_NAME_= "MyPrefs";
    public MyPrefs_(Context context) {
        super(context.getSharedPreferences(FILE_NAME_, Context.MODE_PRIVATE));
    }

    public MyPrefsEditor_ edit() {
        return new MyPrefsEditor_(getSharedPreferences());
    }

    public IntPrefField id() {
        return intField("id", 0);
    }

    public StringPrefField mobile() {
        return stringField("mobile", "");
    }

    public StringPrefField nickname() {
        return stringField("nickname", "");
    }

    public StringPrefField photo() {
        return stringField("photo", "");
    }

    public static final class MyPrefsEditor_ extends EditorHelper<MyPrefsEditor_> {

        MyPrefsEditor_(SharedPreferences sharedPreferences_) {
            super(sharedPreferences_);
        }

        public IntPrefEditorField<MyPrefsEditor_> id() {
            return intField("id");
        }

        public StringPrefEditorField<MyPrefsEditor_> mobile() {
            return stringField("mobile");
        }

        public StringPrefEditorField<MyPrefsEditor_> nickname() {
            return stringField("nickname");
        }

        public StringPrefEditorField<MyPrefsEditor_> photo() {
            return stringField("photo");
        }
    }
}
