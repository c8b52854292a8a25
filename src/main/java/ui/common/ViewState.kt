/*
 * Models screen state as a sealed set: loaded with data, failed with an optional error, or a
 * single loading object. The two classes compare by their payload, like data classes.
 */
package ui.common

sealed class ViewState {
    /**
     * The default data is a fresh Any, which equals only itself, so two Loaded values made with
     * the default are never equal.
     */
    class Loaded(val data: Any = Any()) : ViewState() {
        override fun equals(other: Any?): Boolean {
            return this === other || (other is Loaded && data == other.data)
        }

        override fun hashCode(): Int {
            return data.hashCode()
        }

        override fun toString(): String {
            return "Loaded(data=$data)"
        }
    }

    class LoadError(val exception: Throwable? = null) : ViewState() {
        override fun equals(other: Any?): Boolean {
            return this === other || (other is LoadError && exception == other.exception)
        }

        override fun hashCode(): Int {
            // A null exception hashes to 0 through Kotlin's nullable hashCode.
            return exception.hashCode()
        }

        override fun toString(): String {
            return "LoadError(exception=$exception)"
        }
    }

    object ExtractStateLoading : ViewState()
}
