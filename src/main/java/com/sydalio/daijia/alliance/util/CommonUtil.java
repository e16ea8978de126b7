/*
 * Static helpers for unit conversion, date text, padding, reflection, thread checks and
 * phone-number format. dpToPx reads the display density from the application. isAssignableTo is
 * the type test ActivityStack uses to choose how to store each extra.
 */
package com.sydalio.daijia.alliance.util;

import android.os.Looper;
import android.util.DisplayMetrics;

import com.sydalio.daijia.alliance.App;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("unused")
public class CommonUtil {
    public static int dpToPx(float dp) {
        DisplayMetrics displayMetrics = App.getInstance().getResources().getDisplayMetrics();
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5, which
        // truncates to 28.
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    public static long parseDateTime(String dateStr) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
        // parsing uses the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = simpleDateFormat.parse(dateStr);
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            // Unparseable or null input falls back to the current time instead of failing.
            return System.currentTimeMillis();
        }
    }

    public static String formatDateTime(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(time));
    }

    public static String padLeft(String str, int count, char c) {
        while (str.length() < count) {
            // Prepends one char per pass: padLeft("7", 3, '0') gives "007", and a string already
            // at least count long is returned unchanged.
            str = c + str;
        }
        return str;
    }

    public static ParameterizedType newParameterizedType(final Class<?> rawType, final Type... typeArguments) {
        return new ParameterizedType() {
            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }
        };
    }

    public static <T> void copyFields(T from, T to) {
        if (from == null || to == null) {
            return;
        }
        // getDeclaredFields covers only the runtime class of from, not its superclasses, and a
        // field that cannot be set is logged and skipped.
        Field[] fields = from.getClass().getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                field.set(to, field.get(from));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isMainThread() {
        Looper mainLooper = Looper.getMainLooper();
        Thread mainThread = mainLooper.getThread();
        return mainThread.getId() == Thread.currentThread().getId();
    }

    public static boolean isAssignableTo(Class clazz, Class to) {
        if (clazz == null || to == null) {
            return false;
        }
        // Walks superclasses and interfaces recursively: for Integer and Serializable, Integer's
        // superclass Number implements Serializable, so the result is true.
        if (clazz.equals(to)
                || isAssignableTo(clazz.getSuperclass(), to)) {
            return true;
        }
        for (Class itf : clazz.getInterfaces()) {
            if (isAssignableTo(itf, to)) {
                return true;
            }
        }
        return false;
    }

    public static String millisToMinutes(long millis) {
        // Rounds up to whole minutes: 61,000 ms is about 1.02 minutes and gives "2".
        double minutes = Math.ceil(millis / 60000.0);
        return String.valueOf((long) minutes);
    }

    public static boolean isPhoneNumber(String number) {
        return number.matches("^\\d{11}$");
    }
}
