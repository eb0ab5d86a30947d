package stubserver;

/** The user tab area's own routes on the server stand-in (where the generic store can't give the shape a screen reads). */
final class UserRoutes {

    private UserRoutes() {
    }

    static void register(StubServer s) {
    }
}
