/*
 * Part of the backend stand-in (see StubServer): SMS login, the account, feedback and customer service (J8-J10, J13).
 */
package stubserver;

class UserCalls {

    static void register(StubServer s) {
    }
}
