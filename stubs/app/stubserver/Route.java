// Stand-in backend (see StubServer): one path's handler.
package stubserver;

/**
 * Answers one path. Returns a JsonElement (sent as JSON), a String, a byte[] or a {@link Reply}.
 * Routes run one at a time under the server's lock.
 */
public interface Route {
    Object handle(Req r) throws Exception;
}
