package com.valtarex.taf.plugin.sms.util;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NativeLibUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(NativeLibUtils.class);

    /**
     * Internal JDK classes looked up by name; if they or the fields below are absent, a lookup
     * throws and the catch only logs it.
     */
    private static final String NATIVE_LIBRARIES = "jdk.internal.loader.NativeLibraries";
    private static final String NATIVE_LIBRARY_IMPL = "jdk.internal.loader.NativeLibraries$NativeLibraryImpl";

    /**
     * Unloads every JNI library that the class loader of the class has loaded, so that the plugin
     * can be loaded again in a new class loader. It needs the JVM options
     * --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/jdk.internal.loader=ALL-UNNAMED
     */
    public static void unloadNativeLibs(Class<?> clazz) {
        try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Class<?> nativeLibrariesClass = Class.forName(NATIVE_LIBRARIES);
            Class<?> nativeLibraryClass = Class.forName(NATIVE_LIBRARY_IMPL);
            // Reads the private libraries field of the class loader that loaded clazz, so only
            // that loader's libraries are unloaded.
            Object nativeLibraries = MethodHandles.privateLookupIn(ClassLoader.class, lookup)
                    .findGetter(ClassLoader.class, "libraries", nativeLibrariesClass)
                    .invoke(clazz.getClassLoader());
            Map<?, ?> libraries = (Map<?, ?>) MethodHandles.privateLookupIn(nativeLibrariesClass, lookup)
                    .findGetter(nativeLibrariesClass, "libraries", Map.class)
                    .invoke(nativeLibraries);
            // the unloader of a library forgets its name and unloads its handle
            MethodHandles.Lookup libraryLookup = MethodHandles.privateLookupIn(nativeLibraryClass, lookup);
            MethodHandle unloader = libraryLookup.findVirtual(nativeLibraryClass, "unloader", MethodType.methodType(Runnable.class));
            MethodHandle name = libraryLookup.findGetter(nativeLibraryClass, "name", String.class);
            // Each library is unloaded through its own unloader; the map is cleared only after
            // every library has been unloaded.
            for (Object library : libraries.values()) {
                ((Runnable) unloader.invoke(library)).run();
                LOGGER.info("Unloaded native library {}", name.invoke(library));
            }
            libraries.clear();
        } catch (Throwable e) {
            LOGGER.error("Unload native libraries failed, cause by {}", e.toString());
        }
    }
}
