// Stand-in backend (see StubServer): the one list of route classes.
package stubserver;

final class Routes {
    private Routes() {
    }

    static void registerAll(StubServer s) {
        StubRoutes.register(s);     // /stub/ control API (the run plays the watch and the outside world)
        OutsideRoutes.register(s);  // Umeng push, AMap REST, weather
        FileRoutes.register(s);     // images and pages by URL, image upload
        StartRoutes.register(s);    // splash, phone check, SMS code
        BindRoutes.register(s);     // bind a watch (scan, IMEI), the wearer's info
        AccountRoutes.register(s);  // register, log in, reset password, texts, user info
        HomeRoutes.register(s);     // home tab: current watch, logs (billQuery), watch list, invite, firmware
        ManageRoutes.register(s);   // watch management: unbind, commands to the watch, the day's track
        SettingsRoutes.register(s); // the watch's settings screens (after HomeRoutes: wraps billQuery)
        CuRoutes.register(s);       // Unicom tab: number cancel, top-up, pretty numbers, trade-in, pay, after-sales
        MsgRoutes.register(s);      // pushes kept per user (offline), bind answers, fence alerts (wraps stub/watch)
        MainRoutes.register(s);     // main screen: update check, SIM status
        InfoRoutes.register(s);     // info (news) SDK: sign-in, news page, push log-in
        MeRoutes.register(s);       // me tab: members (list, admin removes), feedback, log-out
    }
}
