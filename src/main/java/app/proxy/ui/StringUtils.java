package app.proxy.ui;

/** The small helpers the data classes' hashCode and toString share. */
public final class StringUtils {
    private StringUtils() {
    }

    public static String appendAndBuild(StringBuilder sb, String s, String end) {
        sb.append(s);
        sb.append(end);
        return sb.toString();
    }

    public static int combineHash(String s, int hash, int multiplier) {
        return (s.hashCode() + hash) * multiplier;
    }

    public static void requireNull(Object o) {
        if (o != null) {
            throw new ClassCastException();
        }
    }

    public static String concat(String a, String b) {
        return a + b;
    }
}
