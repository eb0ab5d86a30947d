package stubserver;

/** The education area's own routes on the server stand-in (where the generic store can't give the shape a screen reads). */
final class EducationRoutes {

    private EducationRoutes() {
    }

    static void register(StubServer s) {
    }
}
