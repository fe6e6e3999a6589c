// Stand-in for the tooltip library's close policy (obfuscated b.a.a.a.a.h): a = no touch closes the
// bubble, c = a touch anywhere closes it.
package b.a.a.a.a;

public enum h {
    a, c
}
