package entity;

/**
 * A message posted on the EventBus: a code telling what happened, and its data. type is the
 * same code under the name that some senders and receivers use.
 */
public class EventMessage<T> {
    public int code;
    public T data;

    public EventMessage() {
    }

    public EventMessage(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getType() {
        return code;
    }

    public void setType(int type) {
        this.code = type;
    }
}
