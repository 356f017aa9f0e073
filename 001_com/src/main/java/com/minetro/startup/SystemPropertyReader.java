/*
 * Reads Android system properties through reflection on the hidden android.os.SystemProperties
 * class. loadReflection looks up the class and its get and getInt methods once and keeps them in
 * static fields for later calls. getProperty returns the property, or the given default when it is
 * unset, and returns null if the lookup or the call fails.
 */
package com.minetro.startup;

import java.lang.reflect.Method;

public class SystemPropertyReader {

    private static Method getMethod = null;
    private static Method getIntMethod = null;
    private static Class<?> systemPropertiesClass = null;

    private static void loadReflection() {
        try {
            // The lookup runs only while the class field is still null, so a successful load is
            // not repeated.
            if (systemPropertiesClass == null) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
                getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class, String.class);
                getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt", String.class, int.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }

    public static String getProperty(String key, String def) {
        String value = null;
        loadReflection();
        try {
            // get is static, so the first argument to invoke is ignored.
            value = (String) getMethod.invoke(systemPropertiesClass, key, def);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
            // On failure the result is null, not def, so callers must handle null; a failed
            // loadReflection leaves getMethod null and also ends here.
            value = null;
        }
        return value;
    }
}
