package util;

/**
 * Builds one log line from a head and appended values.
 */
public final class LogBuilder {
    private final StringBuilder builder;

    private LogBuilder(String head) {
        builder = new StringBuilder(head);
    }

    public static LogBuilder newBuilder(String head) {
        return new LogBuilder(head);
    }

    public LogBuilder append(Object value) {
        builder.append(value);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
