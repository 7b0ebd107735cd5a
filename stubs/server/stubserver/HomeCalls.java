/*
 * Part of the backend stand-in (see StubServer): home, location and area codes (J2, J3).
 */
package stubserver;

class HomeCalls {

    static void register(StubServer s) {
    }
}
