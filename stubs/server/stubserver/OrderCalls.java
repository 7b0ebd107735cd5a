/*
 * Part of the backend stand-in (see StubServer): orders, payment and comments (J19-J23).
 */
package stubserver;

class OrderCalls {

    static void register(StubServer s) {
    }
}
