// Stand-in for the host platform's logger: {} placeholders, a trailing exception is logged
// with its stack trace.
package kd.bos.logging;

public interface Log {

    void error(String format, Object... args);
}
