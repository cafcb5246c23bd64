package com.branoro.brcode.result;

import java.util.HashMap;

/**
 * An app code of the form {@code midea://OPTION?key=value&...}: the option names what to do ("ow" opens
 * a light app whose identifier is {@code w_id}), the query its values.
 */
public class MideaParsedResult extends ParsedResult {
    private final String text;
    private final String option;
    private final HashMap<String, String> value;

    public MideaParsedResult(String text, String option, HashMap<String, String> value) {
        this(ParsedResultType.MIDEA, text, option, value);
    }

    protected MideaParsedResult(ParsedResultType type, String text, String option, HashMap<String, String> value) {
        super(type, text);
        this.text = text;
        this.option = option == null ? "" : option;
        this.value = value == null ? new HashMap<>() : value;
    }

    public String getText() {
        return text;
    }

    public String getOption() {
        return option;
    }

    public HashMap<String, String> getValue() {
        return value;
    }
}
