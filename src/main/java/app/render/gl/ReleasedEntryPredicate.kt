/*
 * Matches surface entries marked released, so prepareEntries can drop them.
 */
package app.render.gl

object ReleasedEntryPredicate : (SurfaceRenderer.SurfaceEntry) -> Boolean {
    override fun invoke(entry: SurfaceRenderer.SurfaceEntry): Boolean {
        return entry.released
    }
}
