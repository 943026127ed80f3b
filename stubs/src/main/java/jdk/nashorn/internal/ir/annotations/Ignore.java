/*
 * Stand-in: Java 17 has no jdk.nashorn.internal.ir.annotations.Ignore, which 007_code's SmsCodeProperties
 * imports. This marker has the same name so that file compiles; it is on 007_code's compile classpath only
 * (scope provided) and does nothing.
 */
package jdk.nashorn.internal.ir.annotations;

public @interface Ignore {
}
