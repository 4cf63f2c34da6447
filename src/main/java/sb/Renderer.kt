package sb

/** Draws data. */
interface Renderer {
    /** Something whose drawing goes stale when its data changes. */
    interface Invalidator
}
