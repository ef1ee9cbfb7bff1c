/*
 * Pairs an identifier kind with its value, both fixed at construction and exposed read-only.
 */
package app.upload;

public class SignResult {
    private IdType idType;

    private String idValue;

    public SignResult(IdType idType, String idValue) {
        this.idType = idType;
        this.idValue = idValue;
    }

    public IdType getIdType() {
        return idType;
    }

    public String getIdValue() {
        return idValue;
    }
}
