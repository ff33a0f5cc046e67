package link.e4mc;

/** Test double of the e4mc client that the mod probes by reflection: its public session and state. */
public final class E4mcClient {
    public static Session session;

    public static final class Session {
        public Object state;

        public Session(Object state) {
            this.state = state;
        }
    }
}
