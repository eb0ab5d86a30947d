package stubserver;

/** The school area's own routes on the server stand-in (where the generic store can't give the shape a screen reads). */
final class SchoolRoutes {

    private SchoolRoutes() {
    }

    static void register(StubServer s) {
    }
}
