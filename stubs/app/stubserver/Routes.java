// Stand-in backend (see StubServer): the one list of route classes. Each job area adds its line here.
package stubserver;

final class Routes {
    private Routes() {
    }

    static void registerAll(StubServer s) {
        StubRoutes.register(s);     // /stub/ control API (the run plays the watch and the outside world)
        OutsideRoutes.register(s);  // Umeng push, AMap REST, weather
        FileRoutes.register(s);     // images and pages by URL, image upload
        StartRoutes.register(s);    // splash, phone check, SMS code
    }
}
