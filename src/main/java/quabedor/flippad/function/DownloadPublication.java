/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package quabedor.flippad.function;

public class DownloadPublication {
}
