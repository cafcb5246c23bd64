package app.aspect.lifecycle;

/** Marks audio listeners that are unregistered when their lifecycle owner is destroyed. */
public interface LifecycleAwareListener {
}
