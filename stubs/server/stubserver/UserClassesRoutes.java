package stubserver;

/** The user-classes area's own routes on the server stand-in (where the generic store can't give the shape a screen reads). */
final class UserClassesRoutes {

    private UserClassesRoutes() {
    }

    static void register(StubServer s) {
    }
}
