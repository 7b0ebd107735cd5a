/*
 * Part of the backend stand-in (see StubServer): receiving addresses, messages and web pages (J11, J12, J14).
 */
package stubserver;

class AddressCalls {

    static void register(StubServer s) {
    }
}
