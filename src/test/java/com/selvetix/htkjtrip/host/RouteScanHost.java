package com.selvetix.htkjtrip.host;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Host side: ARouter's route scan. On a phone ARouter.init finds the route classes that
 * arouter-compiler generated (ARouter$$Root$$app, ...) by reading the app's dex files; here there
 * are none, so this answers the scan from the class path instead, where the build put the same
 * classes.
 */
@Implements(className = "com.alibaba.android.arouter.utils.ClassUtils", isInAndroidSdk = false)
public class RouteScanHost {

    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) throws IOException {
        Set<String> classNames = new LinkedHashSet<>();
        String folder = packageName.replace('.', '/');
        Enumeration<URL> places = RouteScanHost.class.getClassLoader().getResources(folder);
        while (places.hasMoreElements()) {
            URL place = places.nextElement();
            if ("file".equals(place.getProtocol())) {
                File[] files = new File(place.getPath()).listFiles();
                for (File file : files == null ? new File[0] : files) {
                    add(classNames, packageName, file.getName());
                }
            } else if ("jar".equals(place.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) place.openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        String name = entries.nextElement().getName();
                        if (name.startsWith(folder + "/") && name.indexOf('/', folder.length() + 1) < 0) {
                            add(classNames, packageName, name.substring(folder.length() + 1));
                        }
                    }
                }
            }
        }
        return classNames;
    }

    private static void add(Set<String> classNames, String packageName, String fileName) {
        if (fileName.endsWith(".class")) {
            classNames.add(packageName + "." + fileName.substring(0, fileName.length() - ".class".length()));
        }
    }
}
