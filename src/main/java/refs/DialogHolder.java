package refs;

/** Holds the dialog of a home story preview, so that the listeners set on it reach the same one. */
public final class DialogHolder {
    public Object value;
}
