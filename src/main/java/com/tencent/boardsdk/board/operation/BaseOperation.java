/*
 * Holds one whiteboard operation: its type, the operator, the shape it concerns, and a sequence id
 * and timestamp that are set after construction. Ordering and identity use different keys.
 * compareTo sorts by timestamp only, while equals and hashCode use seq only.
 */
package com.tencent.boardsdk.board.operation;

import android.support.annotation.NonNull;
import android.util.Log;

import com.tencent.boardsdk.board.shape.BaseShape;

public class BaseOperation implements Comparable {
    protected OperationType type;
    protected String operator;
    protected BaseShape shape;
    protected long seq = 0; // 操作ID
    protected long timestamp = 0; // 操作时间戳
    /**
     * Uses the runtime class name, so subclasses log under their own name, for example
     * "DrawOperation".
     */
    private final String tag = getClass().getSimpleName();

    public BaseOperation(OperationType type, String operator, BaseShape shape) {
        this.type = type;
        this.operator = operator;
        this.shape = shape;
    }

    public OperationType getType() {
        return type;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public String getOperator() {
        return operator;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public BaseShape getShape() {
        return shape;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // A null argument is logged and treated as equal. A non-BaseOperation argument throws
        // ClassCastException at the cast below.
        if (o == null) {
            Log.e(tag, "compareTo: empty object");
            return 0;
        }
        BaseOperation otherBaseOperation = (BaseOperation) o;

        // Sorts by ascending timestamp; for example, 100 compared with 200 gives -1.
        if (this.timestamp > otherBaseOperation.getTimestamp()) {
            return 1;
        } else if (this.timestamp < otherBaseOperation.getTimestamp()) {
            return -1;
        } else {
            return 0;
        }
    }

    public long getSeq() {
        return seq;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseOperation)) {
            return false;
        }
        BaseOperation obj = (BaseOperation) o;
        // Only seq counts, so type, operator, shape and timestamp are ignored, and two operations
        // still at the default seq 0 are equal.
        return this.seq != obj.seq ? false : true;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of seq into the low 32 bits, the same scheme as Long.hashCode, so
        // the hash agrees with equals.
        return (int) (seq ^ (seq >>> 32));
    }

    @Override
    public String toString() {
        return "BaseOperation{" +
                "operator='" + operator + '\'' +
                ", shape=" + shape +
                ", seq=" + seq +
                ", timestamp=" + timestamp +
                '}';
    }
}
