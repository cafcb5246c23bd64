package app.trace.aspect;

/** Marks IM listeners that are removed from the registry when their lifecycle owner is destroyed. */
public interface LifecycleAwareListener {
}
