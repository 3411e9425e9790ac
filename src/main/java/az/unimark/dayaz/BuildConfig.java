package az.unimark.dayaz;

/**
 * Automatically generated file. DO NOT MODIFY
 */
final public class BuildConfig {
  final public static boolean DEBUG =
	    Boolean.parseBoolean("false");
}
