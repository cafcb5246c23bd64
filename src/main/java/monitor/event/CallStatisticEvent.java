/*
 * Builds a CALL_STATISTIC report event by chaining setters that store each field as a string in
 * the inherited params map and return the same object; start records a begin time and stop derives
 * the elapsed cost from it.
 */
package monitor.event;

public class CallStatisticEvent extends ReportEvent {

    public static final String EVENT_TYPE = "CALL_STATISTIC";

    public long startTime;

    @Override
    public String getEventType() {
        return EVENT_TYPE;
    }

    public CallStatisticEvent withService(String serviceName) {
        params.put("service", serviceName);
        return this;
    }

    @Override
    public CallStatisticEvent withApiName(String apiName) {
        params.put("apiName", apiName);
        return this;
    }

    public CallStatisticEvent withCallTimes(int callTimes) {
        params.put("callTimes", String.valueOf(callTimes));
        return this;
    }

    public CallStatisticEvent withCaller(String caller) {
        params.put("caller", caller);
        return this;
    }

    @Override
    public CallStatisticEvent withVersion(String apiVersion) {
        params.put("version", apiVersion);
        return this;
    }

    public CallStatisticEvent start(long start) {
        startTime = start;
        params.put("monitorStartTime", String.valueOf(start));
        return this;
    }

    /**
     * Cost is whole seconds, truncated toward zero: start 1000, stop at 4500 gives 3500 / 1000 =
     * 3. If start was never called, startTime stays 0.
     */
    public CallStatisticEvent stop() {
        long stop = System.currentTimeMillis();
        long costTime = (stop - startTime) / 1000;
        params.put("monitorEndTime", String.valueOf(stop));
        params.put("monitorCostTime", String.valueOf(costTime));
        return this;
    }
}
