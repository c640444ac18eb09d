/* Stand-in for the media router of mediarouter-v7, which no registry here serves: its route type. */
package android.support.v7.media;

public final class MediaRouter {

    public static class RouteInfo {
        private final String name;

        public RouteInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
