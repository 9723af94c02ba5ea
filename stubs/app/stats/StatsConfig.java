package app.stats;

/** Stand-in for the analytics SDK's configuration; this stand-in needs no settings. */
public class StatsConfig {
    public static class Builder {
        public StatsConfig build() {
            return new StatsConfig();
        }
    }
}
