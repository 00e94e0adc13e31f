/*
 * Describes one table column by name, one-byte type code and unique flag; the two shorter
 * constructors set unique to false.
 */
package rgv.project.bible.base;

public class Field {
    public static byte FIELD_INTEGER = 1;
    public static byte FIELD_TEXT = 0;
    public static byte FIELD_BOOLEAN = 2;

    public String name;
    public byte type;
    public boolean unique;

    public Field(String n, int t) {
        this(n, (byte) t);
    }

    public Field(String n, byte t) {
        this(n, t, false);
    }

    public Field(String n, byte t, boolean unique) {
        name = n;
        type = t;
        this.unique = unique;
    }

}
