// Stand-in backend (see StubServer): an answer with its own HTTP code and content type.
package stubserver;

public final class Reply {
    public final int code;
    public final String contentType;
    public final byte[] data;

    public Reply(int code, String contentType, byte[] data) {
        this.code = code;
        this.contentType = contentType;
        this.data = data;
    }
}
