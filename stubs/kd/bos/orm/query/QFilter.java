// Stand-in for the host platform's query filter: one "field op value" condition, the value
// bound as a parameter.
package kd.bos.orm.query;

public class QFilter {

    private final String field;
    private final String op;
    private final Object value;

    public QFilter(String field, String op, Object value) {
        this.field = field;
        this.op = op;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public String getOp() {
        return op;
    }

    public Object getValue() {
        return value;
    }
}
