package mime;

public final class MimeTypes {
    private static final MimeTypes instance = new MimeTypes();

    public static MimeTypes getInstance() {
        return instance;
    }

    public MimeTypeInfo findByName(String mime) {
        for (MimeTypeInfo info : MimeTypeInfo.values()) {
            if (info.name.equals(mime)) {
                return info;
            }
        }
        return null;
    }
}
