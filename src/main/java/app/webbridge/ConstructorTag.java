/*
 * Empty class whose instance QuotedValue's constructor takes and ignores.
 */
package app.webbridge;

public class ConstructorTag {
}
