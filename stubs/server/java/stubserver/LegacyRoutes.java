// Stand-in for the Dorlerio app's backend, written for this project.
package stubserver;

import com.google.gson.JsonObject;
import java.util.*;

final class LegacyRoutes {
    private LegacyRoutes() { }
    static void install(StubServer s) { }
}
