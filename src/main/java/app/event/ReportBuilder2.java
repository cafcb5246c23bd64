/*
 * Fluent builder that collects a context, name, value and log sink, then hands them to the
 * ReportRequest constructor in build.
 */
package app.event;

import android.content.Context;

import com.huawei.wisesecurity.kfs.exception.KfsException;
import com.huawei.wisesecurity.kfs.exception.ParamException;

import log.facade.LogSink;

public class ReportBuilder2 {

    public Context context;
    public String value;
    public LogSink options;
    public String name;

    /**
     * build performs no checks of its own, so fields left unset are passed as null; any validation
     * happens in ReportRequest, which is declared to throw ParamException or KfsException.
     */
    public ReportRequest build() throws ParamException, KfsException {
        return new ReportRequest(context, name, value, options);
    }

    public ReportBuilder2 setContext(Context context) {
        this.context = context;
        return this;
    }

    public ReportBuilder2 setValue(String value) {
        this.value = value;
        return this;
    }

    public ReportBuilder2 setOptions(LogSink options) {
        this.options = options;
        return this;
    }

    public ReportBuilder2 setName(String name) {
        this.name = name;
        return this;
    }
}
