// Stand-in for the Rangers data finder SDK (not served): its sending engine, which the stand-in does not run.
package app.core;

public interface Engine {
}
