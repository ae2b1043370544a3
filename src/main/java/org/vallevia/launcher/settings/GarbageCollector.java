/*
 * Enumerates collector choices, each pairing a display label with the JVM flags that select it.
 * The label serves as toString, as the stored setting and as the lookup key, so the LaunchSettings
 * default "CMS" resolves to CMS.
 */
package org.vallevia.launcher.settings;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum GarbageCollector {

    SERIAL("Serial", Arrays.asList("-XX:+UseSerialGC")),
    PARALLEL("Parallel", Arrays.asList("-XX:+UseParallelGC")),
    CMS("CMS", Arrays.asList("-XX:+UseConcMarkSweepGC")),
    G1("G1", Arrays.asList("-XX:+UseG1GC"));

    private String value;
    private List<String> parameters;

    GarbageCollector(String value, List<String> parameters) {
        this.value = value;
        this.parameters = parameters;
    }

    @Override
    public String toString() {
        return value;
    }

    public static GarbageCollector fromValue(String value) {
        for (GarbageCollector gc : GarbageCollector.values()) {
            // Exact, case-sensitive match, so "cms" falls through to the IllegalArgumentException.
            if (gc.value.equals(value)) return gc;
        }
        throw new IllegalArgumentException(value);
    }

    public List<String> getJvmArguments() {
        return this.parameters;
    }

    public static String[] getNames() {
        // Labels come in declaration order: Serial, Parallel, CMS, G1.
        List<String> names = Arrays.asList(GarbageCollector.values())
                .stream()
                .map( value -> value.value)
                .collect(Collectors.toList());
        return names.toArray(new String[names.size()]);
    }

}
