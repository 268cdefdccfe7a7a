/*
 * Stand-in for j$.util.concurrent.ConcurrentHashMap, the name core-library desugaring
 * (desugar_jdk_libs) gives java.util.concurrent.ConcurrentHashMap in a shrunk build. It is the JDK's
 * own map under that name.
 */
package j$.util.concurrent;

public class ConcurrentHashMap<K, V> extends java.util.concurrent.ConcurrentHashMap<K, V> {
}
