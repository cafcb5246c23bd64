/*
 * Contract for reporting parameter maps by package and dispatching Message2 objects.
 */
package push.storage;

import java.util.Map;

public interface EventReporter {

    public void report(String pkg, Map<String, Object> params);

    public void dispatch(Message2 msg);
}
