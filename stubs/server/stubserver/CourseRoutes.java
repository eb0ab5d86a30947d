package stubserver;

/** The course area's own routes on the server stand-in (where the generic store can't give the shape a screen reads). */
final class CourseRoutes {

    private CourseRoutes() {
    }

    static void register(StubServer s) {
    }
}
