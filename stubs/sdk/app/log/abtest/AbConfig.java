// Stand-in for the Rangers data finder SDK (not served): A/B test settings, which the stand-in does not fetch.
package app.log.abtest;

public interface AbConfig {
}
