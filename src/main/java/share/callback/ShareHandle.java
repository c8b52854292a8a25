/*
 * Empty marker interface that declares no methods for implementers to provide.
 */
package share.callback;

public interface ShareHandle {
}
