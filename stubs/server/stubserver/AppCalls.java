/*
 * Part of the backend stand-in (see StubServer): upgrade, push devices and server codes (J5-J7).
 */
package stubserver;

class AppCalls {

    static void register(StubServer s) {
    }
}
