package stubserver;

/** The vgs area's own routes on the server stand-in (where the generic store can't give the shape a screen reads). */
final class VgsRoutes {

    private VgsRoutes() {
    }

    static void register(StubServer s) {
    }
}
