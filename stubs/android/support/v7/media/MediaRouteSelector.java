// Stand-in for the support library's mediarouter-v7 (not in the support 28 AARs on the build; its
// routes come from Play services' Cast provider, which is not here): the stand-in network offers
// only Cast TVs, so a selector matches every route and keeps no categories.
package android.support.v7.media;

public final class MediaRouteSelector {

    private MediaRouteSelector() {
    }

    public static final class Builder {

        public Builder addControlCategory(String category) {
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector();
        }
    }
}
