package stubserver;

/** The one stand-in server of a test JVM, on the port of the DORLERIO_SERVER setting. */
public final class Shared {
    private static StubServer server;

    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(StubServer.portFromSetting());
        }
        return server;
    }
}
