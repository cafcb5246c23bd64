package com.branoro.brcode.result;

/**
 * A scanned code's content, parsed: its kind and the text to show for it.
 */
public class ParsedResult {
    private final ParsedResultType type;
    private final String displayResult;

    public ParsedResult(ParsedResultType type, String displayResult) {
        this.type = type;
        this.displayResult = displayResult;
    }

    public ParsedResultType getType() {
        return type;
    }

    public String getDisplayResult() {
        return displayResult;
    }

    @Override
    public String toString() {
        return getDisplayResult();
    }
}
